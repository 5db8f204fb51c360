/*
 * Asks for contacts access only when it is needed. With the permission already granted, or with no
 * current activity, the listener gets true at once; otherwise a dialog for the given scene reports
 * the user's choice.
 */
package me.elrania.app.im.dialog.requestcontact

import android.Manifest
import app.permission.dialog.ContactsPermissionDialog
import app.permission.PermissionHelper
import me.elrania.app.im.manager.DTApplication

fun requestContactsGuide(
    scene: ContactsScene,
    listener: (Boolean) -> Unit
) {
    DTApplication.getInstance().dtActivity?.run {
        if (PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS)) {
            listener(true)
        } else {
            ContactsPermissionDialog(this, scene) { listener(it) }.show()
        }
    } ?: listener(true)
}
