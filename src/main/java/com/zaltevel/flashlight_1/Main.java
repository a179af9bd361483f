/*
 * Entry activity class; all of its behavior comes from BxActivity.
 */
package com.zaltevel.flashlight_1;

import com.cytelor.marmalade.bxcustom.BxActivity;

public class Main extends BxActivity
{

}
