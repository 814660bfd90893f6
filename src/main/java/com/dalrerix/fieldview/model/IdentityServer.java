/*
 * Lists the identity servers the app can connect to, each pairing a string resource for its
 * display name with a base address. getAll gives the entries meant for listing, and
 * getServerLocation and getServerDescription turn an entry into display text. fromLocation and
 * fromAddress map stored text back to an entry and fall back to NONE. The address on CUSTOM is
 * mutable shared state: fromAddress writes any unrecognised address into it, and getAll includes
 * CUSTOM only once such an address has been stored.
 */
package com.dalrerix.fieldview.model;

import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;

import java.util.EnumSet;
import java.util.Set;

public enum IdentityServer {
  // @formatter:off

  NONE(0, ""),
  UK(R.string.pref_connection_server_location_uk, "https://gb.service.example"),
  ANZ(R.string.pref_connection_server_location_anz, "https://oceania.service.example"),
  NA(R.string.pref_connection_server_location_na, "https://america.service.example"),
  APAC(R.string.pref_connection_server_location_apac, "https://asia.service.example"),
  EU(R.string.pref_connection_server_location_eu, "https://europe.service.example"),
  DEV(R.string.pref_connection_server_location_dev, "https://alpha.internal.example"),
  QA(R.string.pref_connection_server_location_qa, "https://beta.internal.example"),
  AZURE_DEV(R.string.pref_connection_server_location_azure_dev, "https://cloud-alpha.internal.example"),
  AZURE_QA(R.string.pref_connection_server_location_azure_qa, "https://cloud-beta.internal.example"),
  AZURE_RQA(R.string.pref_connection_server_location_azure_rqa, "https://cloud-gamma.internal.example"),
  AZURE_STAGE(R.string.pref_connection_server_location_azure_stage, "https://cloud-delta.internal.example"),
  US_STAGING(R.string.pref_connection_server_location_us_staging, "https://preview-america.service.example"),
  UK_STAGING(R.string.pref_connection_server_location_uk_staging, "https://preview-gb.service.example"),
  CUSTOM(R.string.pref_connection_server_location_custom, "");

  // @formatter:on

  private final int serverLocationResId;
  /**
   * Not final, so fromAddress can replace CUSTOM's address at runtime; because an enum constant is
   * a single instance, every reference to CUSTOM sees the change.
   */
  private String serverAddress;

  IdentityServer(int pServerLocation, String pServerAddress) {

    this.serverLocationResId = pServerLocation;
    this.serverAddress = pServerAddress;
  }

  public static Set<IdentityServer> getAll() {
    // Starts from every constant, then removes NONE, the internal and staging entries, and CUSTOM
    // while it has no address. That leaves the production regions plus any stored custom server.
    Set<IdentityServer> setOfServers = EnumSet.allOf(IdentityServer.class);
    setOfServers.remove(IdentityServer.NONE);

    if (IdentityServer.CUSTOM.getServerAddress().isEmpty()) {
      setOfServers.remove(IdentityServer.CUSTOM);
    }
    setOfServers.remove(IdentityServer.DEV);
    setOfServers.remove(IdentityServer.QA);
    setOfServers.remove(IdentityServer.AZURE_DEV);
    setOfServers.remove(IdentityServer.AZURE_QA);
    setOfServers.remove(IdentityServer.AZURE_RQA);
    setOfServers.remove(IdentityServer.AZURE_STAGE);
    setOfServers.remove(IdentityServer.US_STAGING);
    setOfServers.remove(IdentityServer.UK_STAGING);
    return setOfServers;
  }

  public String getServerLocation() {

    // A resource id of 0 marks an entry with no display name, as NONE has, and yields an empty
    // string without a resource lookup.
    return serverLocationResId == 0 ? "" : P2D2.getContext().getString(serverLocationResId);
  }

  public String getServerDescription() {

    return getServerDescription(false);
  }

  public String getServerDescription(Boolean pVerbose) {

    String temp = getServerLocation();
    // CUSTOM always shows its address, since its location text stays the same whatever address it
    // holds; for CUSTOM holding address A, the result is its location text followed by a space and
    // A in parentheses.
    if (pVerbose || this == CUSTOM) {
      temp += " (" + serverAddress + ")";
    }
    return temp;

  }

  public static IdentityServer fromLocation(String pLocation) {

    // Empty or null input returns NONE without searching; NONE never matches a non-empty location
    // because its own location is empty.
    if (!TextUtils.isEmpty(pLocation)) {
      for (IdentityServer value : IdentityServer.values()) {

        if (pLocation.equals(value.getServerLocation())) {
          return value;
        }
      }
    }
    return IdentityServer.NONE;
  }

  public static IdentityServer fromAddress(String pAddress) {

    if (!TextUtils.isEmpty(pAddress)) {
      for (IdentityServer value : IdentityServer.values()) {

        if (pAddress.equals(value.getServerAddress())) {
          return value;
        }
      }
    }
    // A match above returns early, so a non-empty address that reaches this point is unknown. It
    // replaces any address CUSTOM held before, and a later call with the same address then matches
    // CUSTOM in the loop.
    if (TextUtils.isEmpty(pAddress))
    {
      return IdentityServer.NONE;
    } else {
      // Unknown addresses are stored on the CUSTOM entry
      IdentityServer customServer = IdentityServer.CUSTOM;
      customServer.serverAddress = pAddress;

      return customServer;
    }
  }

  public String getServerAddress() {
    return serverAddress;
  }
}
