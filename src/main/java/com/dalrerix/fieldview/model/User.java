package com.dalrerix.fieldview.model;

import android.text.TextUtils;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A device user as read from tbl_SEC_User. The login name is held as username and the person's
 * "forename surname" as fullname, matching the loginName and username columns of the user queries.
 * A new User has id 0, which the app treats as logged out.
 */
public class User {

    private long userId;
    /**
     * Zero means no linked account; see hasUserAccount.
     */
    private long userAccountId;
    private String username;
    /**
     * Text, like the person id columns that FilterSql.addPersonId compares as text.
     */
    private String personId;
    private String password;
    private String offlinePassword;
    private String mobilePinHash;
    private String fullname;
    private String jobTitle;
    private String organisation;
    private int organisationId;
    /**
     * These hold the raw column flags. isLocked treats any non-zero value as locked, while
     * isActive and isPpcUser accept only 1. A value of 2 is therefore locked but neither active
     * nor a PPC user.
     */
    private int locked;
    private int active;
    private int ppcUser;

    /**
     * Filled by UserUtil after login; empty until then so rights checks on a logged-out user
     * find nothing.
     */
    private Set<Integer> rights = new HashSet<>();
    /**
     * Keyed by setting name. It starts empty, so a lookup on a logged-out user finds no setting
     * instead of failing on null.
     */
    private Map<String, Setting> settings = new HashMap<>();

    public String getFullname() {
        return fullname;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public int getLocked() {
        return locked;
    }

    public String getMobilePinHash() {
        return mobilePinHash;
    }

    public String getOfflinePassword() {
        return offlinePassword;
    }

    public String getOrganisation() {
        return organisation;
    }

    public int getOrganisationId() {
        return organisationId;
    }

    public String getPassword() {
        return password;
    }

    public String getPersonId() {
        return personId;
    }

    /**
     * The field itself is returned, so a caller that changes the set changes this user's rights.
     */
    public Set<Integer> getRights() {
        return rights;
    }

    public Map<String, Setting> getSettings() {
        return settings;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * True when the user is linked to a user account (UserAccountID above 0); such users sign in
     * with a mobile PIN instead of the typed password.
     */
    public boolean hasUserAccount() {
        return userAccountId > 0;
    }

    public boolean hasMobilePinHash() {
        // Both a null hash and an empty hash count as no PIN.
        return !TextUtils.isEmpty(mobilePinHash);
    }

    public boolean isActive() {
        return active == 1;
    }

    /**
     * Any value other than 0 counts as locked.
     */
    public boolean isLocked() {
        return locked != 0;
    }

    public boolean isPpcUser() {
        return ppcUser == 1;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * The "forename surname" of the user's person, read from the username column.
     */
    @Mapper("username")
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setMobilePinHash(String mobilePinHash) {
        this.mobilePinHash = mobilePinHash;
    }

    public void setOfflinePassword(String offlinePassword) {
        this.offlinePassword = offlinePassword;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public void setOrganisationId(int organisationId) {
        this.organisationId = organisationId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPpcUser(int ppcUser) {
        this.ppcUser = ppcUser;
    }

    /**
     * Passing null replaces the empty default, and getRights then returns null.
     */
    public void setRights(Set<Integer> rights) {
        this.rights = rights;
    }

    public void setSettings(Map<String, Setting> settings) {
        // Passing null replaces the empty default, and getSettings then returns null.
        this.settings = settings;
    }

    public void setUserAccountId(long userAccountId) {
        this.userAccountId = userAccountId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The login name, read from the loginName column.
     */
    @Mapper("loginName")
    public void setUsername(String username) {
        this.username = username;
    }
}
