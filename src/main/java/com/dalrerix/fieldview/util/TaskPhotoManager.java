package com.dalrerix.fieldview.util;

public class TaskPhotoManager {
}
