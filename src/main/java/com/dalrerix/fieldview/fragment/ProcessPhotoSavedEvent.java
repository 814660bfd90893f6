package com.dalrerix.fieldview.fragment;

/**
 * This behaves as an event similar to an onClickListener.  It's just a system for one component
 * to react to something another component does.  This is an Otto event.
 */
public class ProcessPhotoSavedEvent {
}
