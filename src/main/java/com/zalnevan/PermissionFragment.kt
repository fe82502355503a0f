/*
 * Shows one step of a permission walkthrough hosted by RequestPermissionActivity: the fragment
 * reads its slot position, looks up a numeric permission id in the activity's permissions list,
 * and fills an image, title, description, button label and optional skip link for that id. Taps on
 * the button go back through the activity, StartActProcess or AutoStartHelper, so request results
 * reach the activity and not this fragment. onCreateView must set mainAct and permissionId before
 * initViews and updateViews run, because both read them. Skipping is allowed only for ids listed
 * in the activity's canSkipPermissions.
 */
package com.zalnevan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.zenvitor.files.GeneralFunctions
import com.zenvitor.files.MyApp
import com.zenvitor.files.StartActProcess
import com.fenlero.driver.R
import com.fenlero.driver.RequestPermissionActivity
import com.utils.AutoStartHelper
import com.utils.CommonUtilities
import com.view.MButton
import com.view.MTextView
import com.view.MaterialRippleLayout

/**
 * One page of the permission walkthrough; the hosting activity decides which permission id each
 * page shows through the position passed to newInstance.
 */
class PermissionFragment : Fragment() {

    companion object {
        /**
         * Stores only the position, not the id; onCreateView maps it through mainAct.permissions
         * each time the view is built.
         */
        fun newInstance(position: Int): PermissionFragment {
            val fragment = PermissionFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays 0 when the position is missing or out of range; no branch handles 0, so the button
     * does nothing and the views keep their layout defaults.
     */
    var permissionId: Int = 0
    private lateinit var permissionImage: ImageView
    private lateinit var permissionTitle: MTextView
    private lateinit var permissionDescription: MTextView
    private lateinit var skip: TextView
    private lateinit var buttonAskPermission: MButton
    /**
     * Assigned in updateViews; the 5007 click path uses !! on it, which holds because onCreateView
     * runs updateViews before the view, and so the button, is returned.
     */
    var generalFunc: GeneralFunctions? = null
    /**
     * Set in onCreateView by casting the host activity, so hosting this fragment in any other
     * activity throws ClassCastException.
     */
    private lateinit var mainAct: RequestPermissionActivity

    /**
     * Binds the views and installs a click listener that checks permissionId when tapped, not when
     * installed, so the listener follows the id that onCreateView set.
     */
    private fun initViews(view: View) {
        // The button sits inside a ripple wrapper, so it is fetched as that layout's child view
        // rather than by its own id.
        buttonAskPermission = view.findViewById<MaterialRippleLayout>(R.id.btn_type2).getChildView<MButton>()
        permissionImage = view.findViewById(R.id.permissionImage)
        permissionTitle = view.findViewById(R.id.permissionTitle)
        permissionDescription = view.findViewById(R.id.permissionDescription)
        skip = view.findViewById(R.id.skip)
        buttonAskPermission.setOnClickListener {
            // Runtime permissions go through mainAct.requestRunTimePermissions with permissionId
            // as the request code, so the activity's result handling can tell which page asked.
            if (permissionId == 5001) {
                val permissions: MutableList<String> = ArrayList()
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                mainAct.requestRunTimePermissions(permissions, permissionId)
            } else if (permissionId == 5006) {
                val permissions: MutableList<String> = ArrayList()
                // ACCESS_BACKGROUND_LOCATION only exists from Android Q; below Q the list is
                // passed on empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                mainAct.requestRunTimePermissions(permissions, permissionId)
            } else if (permissionId == 5002) {
                // The overlay permission has no runtime dialog, so StartActProcess handles it,
                // again tagged with permissionId.
                StartActProcess(
                    getActContext()
                ).requestOverlayPermission(permissionId)
            } else if (permissionId == 5003) {
                // The write-settings screen needs API 23 or higher; below that the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActContext().packageName)
                    )
                    // Started from the activity rather than the fragment, so the result arrives in
                    // the activity's onActivityResult with permissionId as the request code.
                    mainAct.startActivityForResult(intent, permissionId)
                }
            } else if (permissionId == 5004) {
                val data: MutableList<String> = ArrayList<String>()
                data.add(Manifest.permission.RECORD_AUDIO)
                data.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                data.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                mainAct.requestRunTimePermissions(data, permissionId)
            } else if (permissionId == 5008) {
                // BLUETOOTH_CONNECT is a runtime permission only from Android S; on older versions
                // the tap has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val data: MutableList<String> = ArrayList()
                    data.add(Manifest.permission.BLUETOOTH_CONNECT)
                    mainAct.requestRunTimePermissions(data, permissionId)
                }
            } else if (permissionId == 5009) {
                // POST_NOTIFICATIONS exists only from Android 13 (TIRAMISU); below that nothing is
                // requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val data: MutableList<String> = ArrayList()
                    data.add(Manifest.permission.POST_NOTIFICATIONS)
                    mainAct.requestRunTimePermissions(data, permissionId)
                }
            } else if (permissionId == 5005) {
                val data: MutableList<String> = ArrayList()
                data.add(Manifest.permission.READ_PHONE_STATE)
                mainAct.requestRunTimePermissions(data, permissionId)
            } else if (permissionId == 5007) {
                AutoStartHelper.getInstance()
                    .getAutoStartPermission(getActContext())
                // The flag is written as soon as the auto-start screen is opened, whatever the
                // user then does there.
                generalFunc!!.storeData("ASKED_AUTO_START_PERMISSION", "Yes")
            }
        }
    }

    /**
     * Resolves generalFunc, then sets the skip link and fills the texts and image for
     * permissionId; each retrieveLangLBl call takes default text first and a label key second.
     */
    private fun updateViews() {
        generalFunc = MyApp.getInstance().getGeneralFun(getActContext())

        // The skip link shows only when the list is non-empty and holds this id; for example, with
        // canSkipPermissions = [5007], page 5007 shows it and page 5001 hides it.
        if (mainAct.canSkipPermissions.isNotEmpty()) {
            if (mainAct.canSkipPermissions.contains(permissionId)) {
                skip.visibility = View.VISIBLE
                skip.text = generalFunc?.retrieveLangLBl("SKIP", "LBL_SKIP_TXT")
                skip.setOnClickListener {
                    try {
                        // Records the skip for this id, then asks the activity to move on; any
                        // exception from either call is only printed, which leaves the user on
                        // this page.
                        CommonUtilities.setSkipPermission(generalFunc, permissionId)
                        mainAct.processPermissionRequest()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else skip.visibility = View.GONE
        } else skip.visibility = View.GONE

        // Location text depends on the SDK level: S and above uses the DESC_AND12 key, Q through R
        // uses DESC_AND11, and older versions use the plain DESC key.
        if (permissionId == 5001) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Allow access to the location",
                "LBL_LOCATION_PERMISSION_TITLE"
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionDescription.text = generalFunc?.retrieveLangLBl(
                    "Rydeo would like to use your exact location to help you find riders easily. We do not use the information to identify or contact you. Choose Precise location and click 'While using the app' button.",
                    "LBL_LOCATION_PERMISSION_DESC_AND12"
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionDescription.text = generalFunc?.retrieveLangLBl(
                    "Rydeo would like to use your exact location in helping to pickup riders. Rydeo will collect information about your location in background to better your ride. This information is not used to identify or contact you.",
                    "LBL_LOCATION_PERMISSION_DESC_AND11"
                )
            } else {
                permissionDescription.text = generalFunc?.retrieveLangLBl(
                    "Rydeo would like to use your exact location in helping to pickup riders. Rydeo will collect information about your location in background to better your ride. This information is not used to identify or contact you.",
                    "LBL_LOCATION_PERMISSION_DESC"
                )
            }
            // On Q and above, this page only asks for foreground location and its button reads a
            // fixed "Next", because background access is requested separately on page 5006.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                buttonAskPermission.text = "Next"
            } else {
                buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                    "Allow",
                    "LBL_LOCATION_PERMISSION_BUTTON"
                )
            }
            permissionImage.setImageResource(R.drawable.ic_location_premission_preview)
        } else if (permissionId == 5006) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Allow access to the location",
                "LBL_LOCATION_PERMISSION_TITLE"
            )
            // Both SDK branches use the same default text and differ only in the label key they
            // look up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionDescription.text = generalFunc?.retrieveLangLBl(
                    "Rydeo would like to use your exact location in helping to pickup riders. Rydeo will collect information about your location in background to better your ride. This information is not used to identify or contact you.",
                    "LBL_LOCATION_PERMISSION_DESC_AND11"
                )
            } else {
                permissionDescription.text = generalFunc?.retrieveLangLBl(
                    "Rydeo would like to use your exact location in helping to pickup riders. Rydeo will collect information about your location in background to better your ride. This information is not used to identify or contact you.",
                    "LBL_LOCATION_PERMISSION_DESC"
                )
            }
            // From Q, background location is shown as its own choice, so the button uses the
            // Android 10 label key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                    "Allow all time",
                    "LBL_LOCATION_PERMISSION_BUTTON_AND10"
                )
            } else {
                buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                    "Allow",
                    "LBL_LOCATION_PERMISSION_BUTTON"
                )
            }
            permissionImage.setImageResource(R.drawable.ic_location_premission_preview)
        } else if (permissionId == 5002) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Show Rydeo over other apps",
                "LBL_POPOVER_PERMISSION_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Rydeo will display trip requests and notifications when you're online and using another app",
                "LBL_POPOVER_PERMISSION_DESC"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Open Settings",
                "LBL_POPOVER_PERMISSION_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_show_popover_permission)
        } else if (permissionId == 5003) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Modify System Setting to get better rides",
                "LBL_MODIFY_SYSTEM_SETTINGS_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Rydeo use this permission to give you better ride experience",
                "LBL_MODIFY_SYSTEM_SETTINGS_DESC"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Open Settings",
                "LBL_MODIFY_SYSTEM_SETTINGS_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_modify_system_premission_preview)
        } else if (permissionId == 5004) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Enable Microphone",
                "LBL_MICROPHONE_PERMISSION_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Access microphone for perform in app call during a ride.",
                "LBL_MICROPHONE_PERMISSION_DESC"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Allow",
                "LBL_MICROPHONE_PERMISSION_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_microphone_premission_preview)
        } else if (permissionId == 5005) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Access Phone State",
                "LBL_ACCESS_PHONE_STATE_PERMISSION_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Which help you to get in app call during a ride.",
                "LBL_ACCESS_PHONE_STATE_PERMISSION_DESC"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Allow",
                "LBL_ACCESS_PHONE_STATE_PERMISSION_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_phone_state_premission_preview)
        } else if (permissionId == 5007) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Need Auto Start permission",
                "LBL_MODIFY_SYSTEM_SETTINGS_TITLE_1"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Rydeo use this permission to make a ride",
                "LBL_MODIFY_SYSTEM_SETTINGS_DESC_1"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Open Settings",
                "LBL_MODIFY_SYSTEM_SETTINGS_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_modify_system_premission_preview)
        } else if (permissionId == 5008) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Enable Bluetooth",
                "LBL_BLUETOOTH_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Rydeo need bluetooth permission to pair to your bluetooth device for access call",
                "LBL_BLUETOOTH_DESC"
            )
            // The Bluetooth and notification pages reuse the phone-state button label key for
            // their "Allow" text.
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Allow",
                "LBL_ACCESS_PHONE_STATE_PERMISSION_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_modify_system_premission_preview)
        } else if (permissionId == 5009) {
            permissionTitle.text = generalFunc?.retrieveLangLBl(
                "Enable Notification",
                "LBL_NOTIFICATION_TITLE"
            )
            permissionDescription.text = generalFunc?.retrieveLangLBl(
                "Rydeo needs this permission to send notifications",
                "LBL_NOTIFICATION_DESC"
            )
            buttonAskPermission.text = generalFunc?.retrieveLangLBl(
                "Allow",
                "LBL_ACCESS_PHONE_STATE_PERMISSION_BUTTON"
            )
            permissionImage.setImageResource(R.drawable.ic_notifications_permission)
        }
    }

    /**
     * The order is required: mainAct and permissionId must be set before initViews and
     * updateViews, which read the lateinit activity and the id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_permission, container, false)
        mainAct = activity as RequestPermissionActivity
        arguments?.let {
            // -1 marks a missing argument; for example, with permissions = [5001, 5006], position
            // 1 gives 5006, while position 2 or -1 gives 0.
            val position = it.getInt("position", -1)
            permissionId =
                if (position != -1 && position < mainAct.permissions.size) mainAct.permissions[position] else 0
        }

        initViews(view)
        updateViews()
        return view
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; its callback only logs whether the permission was
     * granted.
     */
    val requestPermission: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            Log.e("requestMultiple", "permissions$isGranted")
        }

    /**
     * Returns the lateinit mainAct, so calling it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private fun getActContext(): Context {
        return mainAct
    }
}
