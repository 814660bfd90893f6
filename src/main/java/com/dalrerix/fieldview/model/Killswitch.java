/*
 * Loads the kill-switch settings held in a cached JSON file and answers version questions from
 * them. get reads the file at the path given by the sync container's BaseFileStructure, and Gson
 * fills the nested Platform, Component and Version classes, whose field names match the JSON keys
 * directly. getMinVersion reads the platform minimum, and getUnsupportedUiVersions filters the
 * versions listed under the component named UI.
 */
package com.dalrerix.fieldview.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Killswitch {

  /**
   * Gson reads this field from the JSON key named in the annotation, not from the field name, so
   * the file's key must match that string exactly.
   */
  @SerializedName("KillSwtichPlatform")
  private Platform KillSwitchPlatform;

  public static Killswitch get() {
    Killswitch killswitch = null;

    String filePath = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class)
      .getKillSwitchCachePath();

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filePath);
      BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

      Gson converter = new Gson();
      killswitch = converter.fromJson(reader, Killswitch.class);
      reader.close();
      return killswitch;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The stream is closed here as well because an exception skips the reader.close call above;
      // closing a FileInputStream that is already closed has no effect.
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return killswitch;
  }

  private Killswitch() {

  }

  /**
   * Linear search by exact name; returns null when no component matches.
   */
  private Platform.Component getComponent(String componentName) {
    for (Platform.Component component : KillSwitchPlatform.Components) {
      if (component.Name.equals(componentName)) {
        return component;
      }
    }
    return null;
  }

  public Version getMinVersion() {
    return new Version(KillSwitchPlatform.MinVersion);
  }

  private List<Platform.Component.Version> getUiVersions() {
    Platform.Component component = getComponent("UI");
    // A missing UI component yields an empty list, so getUnsupportedUiVersions then returns an
    // empty list instead of failing.
    return component != null ? component.Versions : new ArrayList<>();
  }

  public List<Version> getUnsupportedUiVersions() {
    List<Version> unsupportedVersions = new ArrayList<>();

    for (Platform.Component.Version component : getUiVersions()) {
      if (!component.Supported) {
        unsupportedVersions.add(new Version(component.VersionNumber));
      }
    }
    return unsupportedVersions;
  }

  public class Platform {
    List<Component> Components;
    String MinVersion;

    public class Component {
      List<Version> Versions;
      String Name;

      public class Version {
        boolean Supported;
        String VersionNumber;
      }
    }
  }
}
