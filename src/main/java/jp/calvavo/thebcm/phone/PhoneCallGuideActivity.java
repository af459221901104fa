/*
 * Lets the user turn the incoming-call feature on or off. Until overlay drawing is allowed, the
 * use button stays disabled and a permission frame is shown; the state is rechecked on every
 * start, so returning from system settings updates it. Either choice is saved through
 * SettingFragment and finishes with RESULT_OK. When launched with the "new" extra, declining first
 * shows a non-cancelable notice, and its OK button does the finish.
 */
package jp.calvavo.thebcm.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.common.AnalyticsHandler;
import app.common.Utils;

import app.preference.SettingFragment;

import jp.calvavo.thebcm.R;

public class PhoneCallGuideActivity extends AppCompatActivity
{
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.permission_frame)
	ViewGroup permissionFrame;
	@BindView(R.id.permission)
	Button permissionView;
	@BindView(R.id.not_use)
	TextView notUseView;
	@BindView(R.id.use)
	Button useView;
	@BindString(R.string.new_function)
	String newFunction;
	@BindString(R.string.title_phone_call_guide)
	String title;

	private AlertDialog confirmDialog;
	/**
	 * Read from the "new" extra; it changes the title and the decline path.
	 */
	private boolean isNewFunction;

	private AnalyticsHandler analytics = new AnalyticsHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Analytics is initialized before any logging call.
		analytics.init(this);
		setContentView(R.layout.activity_phone_call_guide);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		isNewFunction = getIntent().getBooleanExtra("new", false);

		// タイトル
		if (isNewFunction) {
			// Puts the bound new-function label before the screen title.
			setTitle(newFunction + " " + title);

		}

		// オーバーレイの権限
		updatePermissionState();

		// ダイアログ
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
		// Non-cancelable, so only OK can close it, and OK sets the result and finishes.
		confirmBuilder.setTitle(R.string.info);
		confirmBuilder.setMessage(R.string.message_phone_call_guide_setting);
		confirmBuilder.setCancelable(false);
		confirmBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK);
				finish();
			}
		});
		confirmDialog = confirmBuilder.create();
	}

	@Override
	protected void onStart()
	{
		// Rechecking here enables the use button once the user grants the permission in settings
		// and comes back.
		super.onStart();

		// オーバーレイの権限
		updatePermissionState();
	}

	@OnClick(R.id.permission)
	public void onPermissionClick()
	{
		// Opens the system overlay permission screen; onStart picks up any change.
		startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
	}

	@OnClick(R.id.not_use)
	public void onNotUseClick()
	{
		SettingFragment.setPhoneCall(this, false);
		// On the new-function path the notice is shown instead, and no decline is logged.
		if (isNewFunction) {
			confirmDialog.show();
		} else {
			analytics.logPhoneCall(false);
			setResult(RESULT_OK);
			finish();
		}
	}

	@OnClick(R.id.use)
	public void onUseClick()
	{
		SettingFragment.setPhoneCall(this, true);
		analytics.logPhoneCall(true);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up finishes without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * オーバーレイの権限に応じて表示を更新する
	 */
	private void updatePermissionState()
	{

		// Without the permission only declining can finish with a choice, because use is disabled.
		if (Utils.canDrawOverlays(this)) {
			permissionFrame.setVisibility(View.GONE);
			useView.setEnabled(true);
		} else {
			permissionFrame.setVisibility(View.VISIBLE);
			useView.setEnabled(false);
		}
	}
}
