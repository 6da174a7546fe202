/*
 * Orders installed apps by their appName with String.compareTo, so the order is case-sensitive.
 */
package evbetra.app.speakerlouder90.activities

import evbetra.app.speakerlouder90.apps.InstalledApp

import java.util.Comparator

object AppNameComparator : Comparator<InstalledApp> {
    override fun compare(a: InstalledApp, b: InstalledApp): Int = a.appName.compareTo(b.appName)
}
