/*
 * Shows a dialog on a ComponentActivity that lets the user pick one of two destinations, item 1
 * for the space and item 2 for the safe box. It returns the pick to the caller as the activity
 * result under "location_select_type" and then finishes the activity.
 * showMoveInLocationSelectDialog builds everything inside a lifecycle coroutine: it inflates the
 * binding, wires the two radios so only one stays on, preselects one from the stored move-in
 * location and attaches the confirm, cancel and back handlers. The fields binding and checkBox are
 * filled there and read later by those handlers and by getCurrentSelectedType, so that method is
 * only usable once the dialog has been built.
 */
package com.vivo.xspace.ui.provide

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.torviria.core.utils.VThemeIconUtils
import com.torviria.widget.dialog.l_2
import com.torviria.widget.dialog.n_2
import com.torviria.widget.selection.VCheckBox
import com.torviria.widget.selection.VRadioButton
import com.vivo.xspace.R
import com.vivo.xspace.common.data.utils.XSpaceSPUtils
import ui.dialog.binding.SelectDialogBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vivo.util.VLog

/**
 * 描述: 添加到空间/安全箱弹框
 *
 **/
class MoveInLocationSelectDialog(private val act: ComponentActivity) {
    /**
     * Stays null until the dialog is built; the resume observer reads it to repaint the remember
     * box.
     */
    private var checkBox: CheckBox? = null
    /**
     * Assigned inside the coroutine, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: SelectDialogBinding

    // 未选中任何项时默认取列表第一项
    private fun getCurrentSelectedType(itemList: List<SelectItem>): Int {
        // The safe box check runs second, so if both radios were checked, the safe box index (2)
        // overrides the space index (1).
        val currentSpaceSelected = binding.selectRadio.isChecked
        var currentSelectedType = -1

        if (currentSpaceSelected) {
            currentSelectedType = (binding.selectRadio.tag as? SelectItem)?.index ?: -1
        }

        val currentSafeBoxSelected = binding.selectSafeBoxRadio.isChecked
        if (currentSafeBoxSelected) {
            currentSelectedType = (binding.selectSafeBoxRadio.tag as? SelectItem)?.index ?: -1
        }

        // If neither radio is checked, or a tag is not a SelectItem, this falls back to the first
        // list entry (index 1 here); an empty list throws instead.
        if (currentSelectedType == -1) {
            currentSelectedType = itemList.firstOrNull()?.index
                ?: throw RuntimeException("selectLocation exception：getCurrentSelectedType")
        }
        return currentSelectedType
    }

    fun showMoveInLocationSelectDialog() {
        //页面恢复时重新应用系统主题色
        act.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                if (checkBox is VCheckBox) {
                    VThemeIconUtils.setSystemColorOS4(act, true, checkBox as VCheckBox)
                }
            }
        })
        n_2.q(true)
        // Builds the dialog on the activity's lifecycleScope, so the work is cancelled if the
        // activity is destroyed first.
        act.lifecycleScope.launch {
            val dialog = l_2(act, -2).apply {
                y(R.string.please_select_jump_location)
            }
            binding = SelectDialogBinding.inflate(LayoutInflater.from(act))
            dialog.j0(binding.root)

            val itemList = listOf(
                SelectItem(1,
                    act.getString(R.string.select_dialog_space_label),
                    act.getString(R.string.select_dialog_space_desc)),
                SelectItem(2,
                    act.getString(R.string.select_dialog_safe_box_label),
                    act.getString(R.string.move_data_device_tip))
            )

            binding.selectContainer

            // A click on the space row or its radio forces the space radio on and the safe box
            // radio off; the listener below does the reverse for the safe box.
            val spaceHideListener = View.OnClickListener {
                if (!binding.selectRadio.isChecked) {
                    binding.selectRadio.isChecked = true
                }
                if (binding.selectSafeBoxRadio.isChecked) {
                    binding.selectSafeBoxRadio.isChecked = false
                }
            }

            val safeboxHideListener = View.OnClickListener {
                if (binding.selectRadio.isChecked) {
                    binding.selectRadio.isChecked = false
                }
                if (!binding.selectSafeBoxRadio.isChecked) {
                    binding.selectSafeBoxRadio.isChecked = true
                }
            }

            binding.selectLayout.setOnClickListener(spaceHideListener)
            binding.selectRadio.apply {
                setOnClickListener(spaceHideListener)
                isFocusable = false
                setFollowSystemColor(true)
                setRadioBackgroundColor(act.getColor(R.color.color_0a84ff))
                // The checked-change listeners also keep the two radios exclusive when they are
                // set from code, such as by the preselection below.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked && binding.selectSafeBoxRadio.isChecked) {
                        binding.selectSafeBoxRadio.isChecked = false
                    }
                }
            }

            binding.selectSafeBoxLayout.setOnClickListener(safeboxHideListener)
            binding.selectSafeBoxRadio.apply {
                setOnClickListener(safeboxHideListener)
                isFocusable = false
                setFollowSystemColor(true)
                setRadioBackgroundColor(act.getColor(R.color.color_0a84ff))
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked && binding.selectRadio.isChecked) {
                        binding.selectRadio.isChecked = false
                    }
                }
            }

            // The stored value is raised to at least 1, so a missing, 0 or negative value
            // preselects the space: for example, 0 becomes 1 and checks selectRadio, while a
            // stored 2 checks selectSafeBoxRadio.
            val locationType =
                XSpaceSPUtils.getMoveInLocation(act, 1).coerceAtLeast(1)

            itemList.forEach {
                when (it.index) {
                    1 -> {
                        binding.selectTitle.text = it.label
                        binding.selectSubTitle.text = it.value
                        binding.selectRadio.isChecked = (locationType in listOf(1, 0))
                        // Each radio keeps its SelectItem as its tag; getCurrentSelectedType and
                        // the confirm handler read the index back from that tag.
                        binding.selectRadio.tag = it
                    }

                    2 -> {
                        binding.selectTitleSafeBox.text = it.label
                        binding.selectSubTitleSafeBox.text = it.value
                        binding.selectSafeBoxRadio.isChecked = (locationType == 2)
                        binding.selectSafeBoxRadio.tag = it
                    }

                    else -> {}
                }
            }

            dialog.h0(R.string.choose_and_remember_choice)
            checkBox = dialog.f() as CheckBox?
            checkBox?.let {
                // The remember box starts checked whenever a nonzero location is stored, which
                // matches what the confirm handler writes.
                val checked = (XSpaceSPUtils.getMoveInLocation(act, 0) != 0)
                it.isChecked = checked
                if (it is VCheckBox) {
                    it.setCheckBackgroundColor(act.getColor(R.color.color_0a84ff))
                    it.setFollowSystemColor(true)
                }
                // Left gravity is applied only when the box sits in a LinearLayout; otherwise its
                // layout params are left unchanged.
                val layoutParams = it.layoutParams as? LinearLayout.LayoutParams
                if (layoutParams != null) {
                    layoutParams.gravity = Gravity.LEFT
                    it.layoutParams = layoutParams
                }
            }

            // Confirm dismisses the dialog and waits 300 ms, then returns RESULT_OK with the
            // selected index and finishes the activity. The preference is written straight away,
            // without waiting for that delay.
            dialog.u(R.string.sure,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    act.lifecycleScope.launch {
                        delay(300)
                        val intent = Intent().apply {
                            putExtra("location_select_type", getCurrentSelectedType(itemList))
                        }
                        act.setResult(Activity.RESULT_OK, intent)
                        act.finish()
                    }

                    // With "remember" on, the index of the checked radio is stored (-1 if none is
                    // checked); with it off, 0 is stored, so the box starts unchecked next time.
                    if (checkBox?.isChecked == true) {
                        val currentSelectRadio = listOf<VRadioButton>(
                            binding.selectRadio,
                            binding.selectSafeBoxRadio
                        ).firstOrNull { it.isChecked }

                        val currentSelectedType = (currentSelectRadio?.tag as? SelectItem)?.index ?: -1
                        XSpaceSPUtils.setMoveInLocation(act, currentSelectedType)
                    } else {
                        XSpaceSPUtils.setMoveInLocation(act, 0)
                    }
                })

            // Cancel also sends the current selection, but with RESULT_CANCELED, after the same
            // 300 ms delay. It does not touch the stored preference.
            dialog.X(R.string.descript_cancle,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    act.lifecycleScope.launch {
                        delay(300)
                        val intent = Intent().apply {
                            putExtra("location_select_type", getCurrentSelectedType(itemList))
                        }
                        act.setResult(Activity.RESULT_CANCELED, intent)
                        act.finish()
                    }
                })

            dialog.Y(object : DialogInterface.OnKeyListener {
                override fun onKey(
                    dialog: DialogInterface?,
                    keyCode: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Back dismisses the dialog and finishes with RESULT_CANCELED and no extra,
                    // and returning true consumes the key. Any other key returns false and is
                    // passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog?.dismiss()
                        act.lifecycleScope.launch {
                            delay(300)
                            act.setResult(Activity.RESULT_CANCELED)
                            act.finish()
                        }

                        return true
                    }
                    return false
                }
            })
            dialog.P(false)

            // The button fetched for BUTTON_POSITIVE gets the same blue stroke that the radios and
            // the remember box use as their background color.
            val button = dialog.p0().c(DialogInterface.BUTTON_POSITIVE)
            button.setStrokeColor(act.getColor(R.color.color_0a84ff))

            VLog.i("XSpaceMoveInOutService", "moveInLocationSelectDialog is starting show")
        }
    }

    companion object
}
