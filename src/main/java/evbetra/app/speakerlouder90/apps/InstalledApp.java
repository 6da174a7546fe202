/*
 * Holds one app's display name and package name together with two mutable flags, state and
 * userEdited, which the setters change in place. equals and hashCode both cover all four fields,
 * so changing a flag makes the object stop matching an otherwise equal copy and changes its hash.
 * It should not be mutated while it sits in a hash-based set or map.
 */
package evbetra.app.speakerlouder90.apps;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledApp {

    private final String appName;
    private final String packageName;
    private boolean state;
    private boolean userEdited;

    public InstalledApp(String appName, String packageName, boolean state, boolean userEdited) {
        this.appName = appName;
        this.packageName = packageName;
        this.state = state;
        this.userEdited = userEdited;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final boolean getState() {
        return state;
    }

    public final boolean isUserEdited() {
        return userEdited;
    }

    public final void setState(boolean state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once; otherwise the other object must be an
        // InstalledApp with null-safe equal names and identical flags.
        if (this != other) {
            if (other instanceof InstalledApp) {
                InstalledApp otherApp = (InstalledApp) other;
                if (Intrinsics.areEqual(this.appName, otherApp.appName) && Intrinsics.areEqual(this.packageName, otherApp.packageName) &&
                        this.state == otherApp.state && this.userEdited == otherApp.userEdited) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }

    @Override
    public int hashCode() {
        String text = this.appName;
        int packageHash = 0;
        int nameHash;
        // A null string hashes as 0 and each boolean as 1 or 0, combined with the usual 31
        // multiplier; e.g. with both names null and both flags true the result is
        // ((0*31+0)*31+1)*31+1 = 32.
        if (text != null) {
            nameHash = text.hashCode();
        } else {
            nameHash = 0;
        }

        text = this.packageName;
        if (text != null) {
            packageHash = text.hashCode();
        }

        int stateHash = this.state ? 1 : 0;
        int editedHash = this.userEdited ? 1 : 0;

        return ((nameHash * 31 + packageHash) * 31 + stateHash) * 31 + editedHash;
    }

    @Override
    public String toString() {
        return "InstalledApps(appName=" + this.appName + ", packageName=" + this.packageName + ", state=" + this.state + ", isUserEdited=" + this.userEdited + ")";
    }
}
