// Stand-in for Umeng update's UmengDialogButtonListener (not served by any registry): the parameter type of
// UmengUpdateAgent.setDialogListener.
package com.umeng.update;

/**
 * This interface is empty in the stub. Umeng's interface declares onClick(int status), which the
 * dialog calls with the button chosen.
 */
public interface UmengDialogButtonListener {
}
