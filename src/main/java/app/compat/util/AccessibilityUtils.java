/*
 * Adjusts how a screen reader presents views. A check that the accessibility service is on with
 * touch exploration gates most helpers. Each helper either acts on the view directly
 * (announcements, content description, importance, focusability) or installs an
 * AccessibilityDelegateCompat that rewrites the node info every time the framework builds it. A
 * view holds one delegate, so when two delegate-installing helpers run on the same view, only the
 * last one takes effect. Arguments are captured when the delegate is created, so a state change
 * such as a toggle needs the helper called again.
 */
package app.compat.util;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;

import vivo.util.VLog;

/**
 * All members are static. Helpers that check isTalkBackEnabled do nothing when no screen reader is
 * running at call time, so a view set up before the reader was turned on keeps its defaults until
 * the helper runs again.
 */
public class AccessibilityUtils {
    /**
     * 判断TalkBack是否开启
     */
    public static boolean isTalkBackEnabled() {
        // The manager can be null when the service is unavailable, and the check below treats that
        // as disabled.
        AccessibilityManager accessibilityManager = (AccessibilityManager) XSpaceApp.getAppContext()
                .getSystemService("accessibility");
        // Touch exploration is required on top of the general enabled flag, so an accessibility
        // service that does not explore by touch does not count.
        boolean isTouchExploreEnabled = accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        // This logs on every call, and most helpers call this method, so there is one log line per
        // helper invocation.
        VLog.d("TalkBackUtils", "isTalkBackOpen = " + isTouchExploreEnabled);
        return isTouchExploreEnabled;
    }

    /**
     * Only reached through announceFocusDelayed, which has already checked the view and the screen
     * reader.
     */
    private static void sendFocusEvent(View view) {
        view.sendAccessibilityEvent(128);
    }

    /**
     * 发送朗读文案
     *
     * @param view       通过哪个view发送
     * @param announcement 朗读文案
     */
    public static void announce(View view, String announcement) {
        if (view != null && isTalkBackEnabled()) {
            view.announceForAccessibility(announcement);
        }
    }

    /**
     * Hides clickability from accessibility only: the node is reported as not clickable and its
     * click action is removed, while the view's own click handling is untouched. Applied even when
     * no screen reader is running.
     */
    public static void disableClick(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                // super fills the default node fields first, so the changes after it override
                // those defaults rather than being overwritten by them; every delegate in this
                // class keeps this order.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            }
        });
    }

    /**
     * 针对开关按钮，设置朗读文案
     *
     * @param view    要设置的view
     * @param enabled 开关是否开启
     */
    public static void setButtonDescription(View view, boolean enabled) {
        // When the reader is off, any delegate installed earlier is left in place, so the spoken
        // text can lag the real switch state.
        if (!isTalkBackEnabled() || view == null) {
            return;
        }

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Clears the selected flag so the reader does not add a selected state to the
                // spoken text.
                info.setSelected(false);
                if (enabled) {
                    // The on/off text replaces any content description the view had, so only the
                    // state string from R.string.tb_opened or tb_closed is spoken.
                    info.setContentDescription(XSpaceApp.getAppContext().getString(R.string.tb_opened));
                } else {
                    info.setContentDescription(XSpaceApp.getAppContext().getString(R.string.tb_closed));
                }
                // Reported as a button whatever the real widget class is, so the reader announces
                // a button role.
                info.setClassName("android.widget.Button");
            }
        });
    }

    /**
     * 延迟向view发送无障碍事件,让TalkBack朗读出该控件文案
     *
     * @param view 要朗读的控件
     */
    public static void announceFocusDelayed(View view) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }

        // The view and the reader are checked at post time, not when the runnable fires 100 ms
        // later on the view's thread.
        view.postDelayed(() -> sendFocusEvent(view), 100L);
    }

    /**
     * Presents the view as a checkable checkbox with the given description; enabled picks the
     * checked or unchecked state text and does not touch the node's enabled flag.
     */
    public static void setCheckBoxDescription(View view, String description, boolean enabled) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(description);
                info.setClassName("android.widget.CheckBox");
                info.setCheckable(true);

                String stateDescription;
                if (enabled) {
                    stateDescription = XSpaceApp.getAppContext().getString(R.string.tb_checked);
                } else {
                    stateDescription = XSpaceApp.getAppContext().getString(R.string.tb_unchecked);
                }
                // If the resource resolves to an empty string, no state description is set and the
                // framework default stays.
                if (!TextUtils.isEmpty(stateDescription)) {
                    info.setStateDescription(stateDescription);
                }
            }
        });
    }

    /**
     * Same node shape as setCheckBoxDescription, but the node's enabled flag comes from
     * longClickableEnabled. So enabled=true with longClickableEnabled=false is read as a checked
     * but disabled checkbox.
     */
    public static void setCheckBoxDescriptionEnabled(View view, String description, boolean enabled, boolean longClickableEnabled) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setContentDescription(description);
                info.setClassName("android.widget.CheckBox");
                info.setCheckable(true);

                String stateDescription;
                if (enabled) {
                    stateDescription = XSpaceApp.getAppContext().getString(R.string.tb_checked);
                } else {
                    stateDescription = XSpaceApp.getAppContext().getString(R.string.tb_unchecked);
                }
                if (!TextUtils.isEmpty(stateDescription)) {
                    info.setStateDescription(stateDescription);
                }
                info.setEnabled(longClickableEnabled);
            }
        });
    }

    /**
     * Two node shapes. When enabled, the node is click-only, and its state text and click label
     * depend on checkable. When not enabled, it offers both a click with an empty label and a long
     * click labeled with R.string.tb_right_operation.
     */
    public static void setClickableItemDescription(View view, boolean enabled, boolean checkable) {
        if (view == null || !isTalkBackEnabled()) {
            return;
        }

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (enabled) {
                    info.setClickable(true);
                    // checkable=true gives state tb_open with the click labeled
                    // tb_close_operation; checkable=false gives state tb_close with the click
                    // labeled tb_open_operation.
                    if (checkable) {
                        info.setStateDescription(XSpaceApp.getAppContext().getString(R.string.tb_open));
                        // Using the standard click id gives the existing click action a custom
                        // spoken label instead of adding a separate action.
                        info.addAction(
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                        XSpaceApp.getAppContext().getString(R.string.tb_close_operation)
                                )
                        );
                    } else {
                        info.setStateDescription(XSpaceApp.getAppContext().getString(R.string.tb_close));
                        info.addAction(
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                        XSpaceApp.getAppContext().getString(R.string.tb_open_operation)
                                )
                        );
                    }
                    // Both the flag and the action are cleared, so the reader offers no long
                    // press.
                    info.setLongClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                } else {
                    info.setClickable(true);
                    info.setLongClickable(true);
                    info.addAction(
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                    AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                    ""
                            )
                    );
                    info.addAction(
                            new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                    AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK.getId(),
                                    XSpaceApp.getAppContext().getString(R.string.tb_right_operation)
                            )
                    );
                }
            }
        });
    }



    /**
     * Not gated on the screen reader. The click is labeled with R.string.tb_left_operation and the
     * long click with R.string.tb_right_operation; follow the resource ids, not the local variable
     * names, to see which label goes where.
     */
    public static void setActionableDescription(View view, String description) {
        if (view == null) {
            return;
        }

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setLongClickable(true);
                String temp = XSpaceApp.getAppContext().getString(R.string.tb_left_operation);
                String leftStr = XSpaceApp.getAppContext().getString(R.string.tb_right_operation);
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                temp
                        )
                );
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK.getId(),
                                leftStr
                        )
                );
                info.setContentDescription(description);
            }
        });
    }

    /**
     * Not gated on the screen reader. check=true gives state tb_open and a click labeled
     * tb_close_operation, and check=false gives the reverse pair; long press is removed in both
     * cases.
     */
    public static void setToggleDescription(View view, String description, boolean check) {
        if (view == null) {
            return;
        }

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
                String stateString;
                String actionString;

                if (check) {
                    stateString = XSpaceApp.getAppContext().getString(R.string.tb_open);
                    actionString = XSpaceApp.getAppContext().getString(R.string.tb_close_operation);
                } else {
                    stateString = XSpaceApp.getAppContext().getString(R.string.tb_close);
                    actionString = XSpaceApp.getAppContext().getString(R.string.tb_open_operation);
                }

                info.setContentDescription(description);
                info.setStateDescription(stateString);
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                actionString
                        )
                );
            }
        });
    }

    /**
     * 针对单项设置，朗读
     *
     * @param view        需要单项设置设置的view
     * @param description 需要朗读的文案
     */
    public static void setLongClickableDescription(View view, String description) {
        if (view == null) {
            return;
        }

        // Click with an empty label plus a long click labeled tb_right_operation: the same shape
        // as the disabled branch of setClickableItemDescription, with the description added.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setLongClickable(true);
                String rightStr = XSpaceApp.getAppContext().getString(R.string.tb_right_operation);
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                ""
                        )
                );
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK.getId(),
                                rightStr
                        )
                );
                info.setContentDescription(description);
            }
        });
    }

    /**
     * 开关设置的点击朗读
     *
     * @param view    需要朗读的view
     * @param enabled checked状态
     */
    public static void setSwitchState(View view, boolean enabled) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }

        // Reports the node as a switch whose checked flag mirrors enabled. The click label names
        // the opposite action: turnoff_switch when on, turnon_switch when off.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName("android.widget.Switch");
                String actionDescription;
                if (enabled) {
                    info.setChecked(true);
                    actionDescription = XSpaceApp.getAppContext().getString(R.string.turnoff_switch);
                } else {
                    info.setChecked(false);
                    actionDescription = XSpaceApp.getAppContext().getString(R.string.turnon_switch);
                }

                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), actionDescription
                ));
            }
        });
    }

    public static void setDescription(View view, String description) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }
        // Sets the view's own description rather than installing a delegate, so the value stays
        // after the reader is turned off; a delegate that sets a description still overrides it in
        // the node.
        view.setContentDescription(description);
    }

    public static void setDescriptionAndClassName(View view, String description, String className) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }

        // Only the description and class name are overridden; every other node field keeps its
        // default.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(description);
                info.setClassName(className);
            }
        });
    }

    /**
     * A list row is read as one item: the row takes screen-reader focus and its children are read
     * as part of it.
     */
    public static void setupItemAccessibility(View view) {
        if (view == null) {
            return;
        }
        // Not gated on the screen reader, unlike most helpers here.
        ViewCompat.setScreenReaderFocusable(view, true);
    }

    public static void setImportantForAccessibility(View view, boolean isImportant) {
        if (!isTalkBackEnabled() || view == null) {
            return;
        }

        // Only YES or NO is ever set, so this helper cannot return a view to automatic importance.
        if (isImportant) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * 针对单项设置透传点击事件，不需要操作和文案时
     *
     * @param view        需要单项设置设置的view
     * @param description 需要朗读的文案
     */
    public static void setClickableDescription(View view, String description) {
        if (view == null) {
            return;
        }

        // Click with an empty label. Long press is reported off, but unlike setToggleDescription,
        // its action is not removed.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                info.setLongClickable(false);
                info.addAction(
                        new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                ""
                        )
                );
                info.setContentDescription(description);
            }
        });
    }
}
