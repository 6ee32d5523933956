/*
 * Empty activity shell that only declares the BaseActivity and click-listener types.
 */
package com.cybelix.activitys.vip;

import android.view.View;

import com.cybelix.activitys.base.BaseActivity;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {

}
