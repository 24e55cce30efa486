/*
 * Lets the user create, update or delete the remote-access account tied to the gateways this app
 * knows about. Five rows (first name, last name, email, password, retyped password) are shown in a
 * list, and tapping one opens the shared EditNameView, whose completion writes the value into the
 * matching field and rebuilds the list. On resume the activity fetches gateway info. Save
 * validates the fields, fetches account details and, from that reply, either creates the account
 * on the gateways with gmcAccountEdit or updates it with accountEdit. Delete clears cached tokens,
 * sends gmcAccountDelete per gateway and, on success, resets settings and returns to the login
 * screen. Every server reply comes back through requestCompleted, which closes or reopens the one
 * shared progress dialog.
 */
package com.telrovik.lightingapplib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrovik.GOPLib.GWAccountEdit;
import com.telrovik.GOPLib.GWAccountGetDetails;
import com.telrovik.GOPLib.GWAccountPasswordResetStart;
import com.telrovik.GOPLib.GWGMCAccountDelete;
import com.telrovik.GOPLib.GWGMCAccountEdit;
import com.telrovik.GOPLib.GWGatewayGetInfo;
import com.telrovik.GOPLib.GWRequest;
import com.telrovik.GOPLib.GWServer;
import com.telrovik.network.TokenManager.TokenRepository;
import com.telrovik.util.Utils;
import com.telrovik.view.EditNameView;
import com.telrovik.view.WaitProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the buttons and list rows, the completion listener for the
 * editor view, and the receiver of every GWServer request callback, so all of these share the
 * instance fields below.
 */
public class SettingsSetupRemoteAccessActivity extends BaseListenerActivity implements
		View.OnClickListener, View.OnKeyListener, EditNameView.EditNameViewListener,
		GWRequest.GWRequestEvent {
	/**
	 * Seven, the same number as the most '* ' pairs getView draws for a password row.
	 */
	public static final int kPasswordDotCount = 7;

	private Button backBtn;
	private Button saveBtn;
	private Button deleteBtn;
	/**
	 * Row titles, index-aligned with the fields: 0 first name, 1 last name, 2 email, 3 password, 4
	 * retyped password. getView, onClick and onEditNameCompleted all depend on this order.
	 */
	public ArrayList<String> items;
	private ListView itemListView;
	private View.OnClickListener clickListener;
	/**
	 * The entered email; account requests send it as the email argument, and a successful edit
	 * saves it to Config as the username.
	 */
	private String username;
	private String firstname;
	private String lastname;
	/**
	 * Both password fields start blank (see updateAccountDetails), so both must be typed again
	 * before Save can be enabled.
	 */
	private String password;
	private String retypepassword;
	public boolean createNewRoomFlag;
	/**
	 * One editor is reused for all five rows; onClick sets its input type for the tapped row
	 * before showing it.
	 */
	public EditNameView selectNameView;
	/**
	 * Position of the last tapped row, read from that row's tag.
	 */
	public Integer selectedIndex;
	/**
	 * The field the open editor writes to, using the row positions 0 to 4. 0xFF means no edit is
	 * pending, so a completion in that state changes nothing.
	 */
	private int editNameType;
	/**
	 * One dialog is shared by every request; each request path shows it, and requestCompleted
	 * cancels it.
	 */
	private WaitProgressDialog mProgressDialog;
	/**
	 * Set true in onResume and cleared only when a gateway info reply carries at least one
	 * gateway. While it is true, Save stays disabled and account creation is refused.
	 */
	private boolean gatewaGetInfoFailed;
	private TextView txtRemoteAccessStatus;
	
	/**
	 * Renders each title row with the current value of its field as the subtitle, reading the
	 * outer activity's fields each time a row is bound.
	 */
	public class ViewAdapter extends ArrayAdapter<String> {
		private int resourceId;
		private View.OnClickListener listener;

		/**
		 * resource is the row layout inflated for each position.
		 */
		public ViewAdapter(Context context, int resource, List<String> objects,
				View.OnClickListener clistener) {
			super(context, resource, objects);
			resourceId = resource;
			setListener(clistener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new wrapper LinearLayout is built and the row layout is inflated into it on every
			// call, so convertView is not reused.
			LinearLayout rowView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					inflater);
			// attachToRoot true places the inflated layout inside rowView, so the findViewById
			// calls below search that wrapper.
			li.inflate(resourceId, rowView, true);

			String item = this.getItem(position);
			LinearLayout rowLinearLayout = (LinearLayout) rowView
					.findViewById(R.id.rowLinearLayout);
			TextView titleTextView = (TextView) rowView
					.findViewById(R.id.titleTextView);
			TextView subtitleTextView = (TextView) rowView
					.findViewById(R.id.subtitleTextView);

			// The tag carries the position so onClick can map a tapped row back to its field.
			// Clicks go to the enclosing activity; the listener passed to the constructor is only
			// kept for getListener.
			rowLinearLayout.setTag(new Integer(position));
			rowLinearLayout.setOnClickListener(SettingsSetupRemoteAccessActivity.this);

			titleTextView.setGravity(Gravity.CENTER_VERTICAL);
			subtitleTextView.setGravity(Gravity.CENTER_VERTICAL);

			titleTextView.setText(item);
			// A null or empty value sets no subtitle, leaving whatever text the row layout
			// defines.
			if (position == 0) {
				if (firstname != null && firstname.length() > 0) {
					subtitleTextView.setText(firstname);
				}
			} else if (position == 1) {
				if (lastname != null && lastname.length() > 0) {
					subtitleTextView.setText(lastname);
				}
			} else if (position == 2) {
				if (username != null && username.length() > 0) {
					subtitleTextView.setText(username);
				}

			} else if (position == 3) {
				// Masks the password with one '* ' per character, up to seven pairs. For example,
				// 'abc' gives '* * * ', while a 12-character password stops once i = 6, giving
				// seven pairs, so lengths above seven are not revealed.
				StringBuilder newstring = new StringBuilder();
				if (password != null && password.length() > 0) {
					for (int i = 0; i < password.length(); i++) {
						newstring.append("* ");
						if (i > 5) { // truncate password
							break;
						}
					}
					subtitleTextView.setText(newstring.toString());
				}
			} else {
				// Same masking as the password row, applied to the retyped password.
				StringBuilder newstring = new StringBuilder();
				if (retypepassword != null && retypepassword.length() > 0) {
					for (int i = 0; i < retypepassword.length(); i++) {
						newstring.append("* ");
						if (i > 5) {
							break;
						}
					}
					subtitleTextView.setText(newstring.toString());
				}

			}

			titleTextView.setText(item);

			// Every row gets the rounded cell background.
			Drawable bgDrawable = getResources().getDrawable(
					R.drawable.roundedcellshape);
			rowLinearLayout.setBackgroundDrawable(bgDrawable);

			return rowView;
		}

		public View.OnClickListener getListener() {
			return listener;
		}

		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Order matters: updateAccountDetails fills the fields before updateSaveButtonState reads
	 * them, and editNameType is set to the 0xFF sentinel before any row can be tapped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onCreate");
		setContentView(R.layout.settingssetupremoteaccess);

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		saveBtn.setText(getResources().getString(R.string.button_save));

		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);

		itemListView = (ListView) findViewById(R.id.rowsListView);

		txtRemoteAccessStatus = (TextView) findViewById(R.id.txtRemoteAccessStatus);
		
		// Create empty newaccountdetails
		username = new String();
		firstname = new String();
		lastname = new String();
		password = new String();
		retypepassword = new String();

		// Loads saved names and email into the fields; the passwords are always blanked.
		updateAccountDetails();
		mProgressDialog = new WaitProgressDialog(this);

		clickListener = this;

		selectNameView = (EditNameView) findViewById(R.id.editNameView);
		selectNameView.setOnEditNameViewListener(this);
		editNameType = 0xFF;
		// gatewaGetInfoFailed is still false at this point, so the result depends only on the
		// loaded fields and on the gateway info the app already holds.
		updateSaveButtonState();
		
		// With existing account details, the status reads active in opaque bright green and the
		// left button deletes. Otherwise the status reads inactive and the same button only closes
		// the screen.
		if (GreenWaveApp.instance().isAccountDetailsEmpty() == false){
			txtRemoteAccessStatus.setText(R.string.settings_remote_access_active);
			txtRemoteAccessStatus.setTextColor(Color.argb(255, 78, 237, 15));
			deleteBtn.setText(getString(R.string.button_delete));
		} else {
			txtRemoteAccessStatus.setText(R.string.settings_remote_access_inactive);
			deleteBtn.setText(getString(R.string.button_cancel));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onResume");
		// Rebuilds the rows, then requests gateway info each time the screen returns; the reply
		// arrives in requestCompleted as a GWGatewayGetInfo.
		refresh();

		GWServer.instance().gatewayGetInfo(this, null, false);
		mProgressDialog.show(this, "", "", true, false, null);
		// Treated as failed until the reply arrives and shows at least one gateway.
		gatewaGetInfoFailed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("GreenWave", "SettingsSetupRemoteAccessActivity::onDestroy");
	}

	/**
	 * Clearing the adapter and attaching a new one makes the list run getView again for every row,
	 * which is how edited values reach the subtitles.
	 */
	public void refresh() {
		itemListView.setAdapter(null);

		items = new ArrayList<String>();
		items.add(new String(getResources().getString(
				R.string.settings_setup_remote_access_firstname)));
		items.add(new String(getResources().getString(
				R.string.settings_setup_remote_access_lastname)));
		items.add(new String(getResources().getString(
				R.string.settings_setup_remote_access_email)));
		items.add(new String(getResources().getString(
				R.string.settings_setup_remote_access_password)));
		items.add(new String(getResources().getString(
				R.string.settings_setup_remote_access_reenter)));
		refreshListView();
	}

	private void refreshListView() {
		itemListView.setAdapter(new ViewAdapter(this,
				R.layout.settingssetupremoteaccessrow, items, clickListener));
	}

	public void reload() {
	}

	/**
	 * Shows or cancels the shared progress dialog.
	 */
	public void showWait(boolean show) {
		if (show) {
			mProgressDialog.show(this, "", "", true, false, null);
		} else {
			mProgressDialog.cancel();
		}
	}

	/**
	 * Asks the server to start a password reset for the entered email; the reply is handled in the
	 * GWAccountPasswordResetStart branch of requestCompleted.
	 */
	private void sendAccountPasswordResetStart() {
		mProgressDialog.show(this, "", "", true, false, null);
		GWServer.instance().accountPasswordResetStart(this, username);

	}

	/**
	 * Shown when an account edit or creation returns 500. The negative button starts a password
	 * reset for the entered email, and the positive button only closes the dialog.
	 */
	private void showAlertToResetPassword() {
		String alertTitle = getResources().getString(R.string.alert_error_title);
		String message = getResources().getString(
				R.string.alert_error_account_in_use_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNegativeButton(
				getResources().getString(R.string.alert_reset_password),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendAccountPasswordResetStart();
					}
				});
		alert.setPositiveButton(
				getResources().getString(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		// Consumes the first press of the search key so it cannot act while the dialog is up;
		// setCancelable(false) already stops the back key from closing it.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * Success dialog for an update; OK closes this activity.
	 */
	private void showAlertAccountSuccessfullyEdited() {
		String alertTitle = getResources().getString(
				R.string.alert_account_successfully_edited_title);
		String message = "";

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(
				getResources().getString(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});
		alert.show();
	}

	/**
	 * Success dialog for a new account; OK closes this activity.
	 */
	private void showAlertAccountSuccessfullyCreated() {
		String alertTitle = getResources().getString(
				R.string.alert_account_successfully_created_title);
		String message = "";

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(
				getResources().getString(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * Used both by local email validation and when a password reset returns 404 or 500. OK only
	 * dismisses it.
	 */
	private void showAlertInvalidEmail() {
		String alertTitle = getResources().getString(
				R.string.alert_invalid_email_title);
		String message = getResources().getString(
				R.string.alert_account_email_invalid_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(getResources().getString(R.string.alert_ok),
				null);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * The message is the resource text, a space, then the entered email. OK closes the activity.
	 */
	private void showAlertPasswordResetSuccess() {
		String alertTitle = getResources().getString(
				R.string.alert_password_reset_title);
		String message = String.format(
				"%s %s",
				getResources().getString(R.string.alert_password_reset_link_sent),
				username);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(
				getResources().getString(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});
		alert.show();
	}

	/**
	 * Shown by checkPasswordValid when either password field is empty.
	 */
	private void showAlertInvalidPassword() {
		String alertTitle = getResources().getString(
				R.string.alert_invalid_password_title);
		String message = getResources().getString(
				R.string.alert_invalid_password_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(getResources().getString(R.string.alert_ok),
				null);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * Shown by checkPasswordMatch when the two password entries differ.
	 */
	private void showAlertPasswordNotMatch() {
		String alertTitle = getResources().getString(R.string.alert_error_title);
		String message = getResources().getString(
				R.string.alert_password_not_match_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(getResources().getString(R.string.alert_ok),
				null);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * Shown when the fetched account details are empty and no gateway is locally connected, so
	 * neither the create path nor the update path can run.
	 */
	private void showAlertCantFindRemoteAccessServer() {
		String alertTitle = getResources().getString(R.string.alert_error_title);
		String message = getResources().getString(
				R.string.alert_cant_find_remote_access_server_message);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(alertTitle);
		alert.setMessage(message);

		alert.setNeutralButton(getResources().getString(R.string.alert_ok),
				null);
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		alert.show();
	}

	/**
	 * Runs only after the user confirms. When account details exist, it clears the token caches
	 * and sends one gmcAccountDelete per known gateway, and each reply reaches requestCompleted
	 * separately.
	 */
	private void showAlertDeleteAccount() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.settings_remote_access_delete_title)
				.setMessage(R.string.settings_remote_access_delete_message)
				.setPositiveButton(R.string.alert_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (GreenWaveApp.instance()
										.isAccountDetailsEmpty() == false) {

									GWGatewayGetInfo.Response gatewayInfo = GreenWaveApp
											.instance().getGatewayInfo();

									mProgressDialog.show(SettingsSetupRemoteAccessActivity.this, "", "", true, false,
											null);

									// Tokens are cleared before each delete is sent, so no cached
									// non-expiring token remains for any listed gateway, whatever
									// the server later answers.
									for (GWGatewayGetInfo.Response.Gateway gateway : gatewayInfo.gateways) {
										// make sure to reset the tokenrepository cache
										TokenRepository.instance(getApplicationContext()).
											setNonExpiringTokenForGatewayId(gateway.gid, "");

										Config.instance().setNonExpiringTokenCache("");

										GWServer.instance().gmcAccountDelete(SettingsSetupRemoteAccessActivity.this,
												gateway.gid);
									}
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.alert_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/**
	 * An existing account is overwritten only after confirmation; a first-time setup goes straight
	 * to saving.
	 */
	private void showAlertSaveAccount() {
		if (GreenWaveApp.instance().isAccountDetailsEmpty() == false) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.settings_remote_access_save_title)
					.setMessage(R.string.settings_remote_access_save_message)
					.setPositiveButton(R.string.alert_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// startSavingDetails opens the progress dialog before this
									// confirm dialog is dismissed, so the wait indicator stays up
									// afterwards.
									startSavingDetails();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else {
			startSavingDetails();
		}
	}

	/**
	 * Saving starts with an account-details fetch rather than an edit, because requestCompleted
	 * chooses between create and update from that reply.
	 */
	private void startSavingDetails() {
		mProgressDialog.show(this, "", "", true, false, null);
		GWServer.instance().accountGetDetails(this);
	}

	/**
	 * Dispatches on the request's runtime class. Each branch casts request.response to that
	 * class's own Response type, so a request and its response class must match.
	 */
	@Override
	public void requestCompleted(GWRequest request) {
		if (request instanceof GWAccountEdit) {
			mProgressDialog.cancel();
			GWAccountEdit.Response resptemp = (GWAccountEdit.Response) request.response;

			// Any non-empty token in the reply replaces the server token before the result code is
			// checked, even when the code reports failure.
			if (resptemp.token != null && resptemp.token.length() > 0) {
				GWServer.instance().token = resptemp.token;
			}

			// A 500 is answered with the account-in-use alert and an offer to reset the password.
			// Other non-200 codes go to the app's shared error handler with the generic
			// communication message.
			if (request.resultCode != 200) {
				if (request.resultCode == 500) {
					showAlertToResetPassword();

				} else {
					String alertTitle = "";
					String message = getResources().getString(
							R.string.settings_unable_to_communicate);
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(
							request.resultCode, alertTitle, message, this);
				}
			} else {
				// Persists the credentials and copies the edited names into the in-memory account
				// details, so other screens see them without another fetch.
				Config.instance().setUsername(username);
				Config.instance().setPassword(password);

				// Update account details in application
				GreenWaveApp.instance().getAccountDetails().email = username;
				GreenWaveApp.instance().getAccountDetails().firstname = firstname;
				GreenWaveApp.instance().getAccountDetails().lastname = lastname;

				showAlertAccountSuccessfullyEdited();

			}
		} else if (request instanceof GWGMCAccountEdit) {
			// Same handling as the update branch, but this reply follows gmcAccountEdit, the
			// account creation on the gateways, and it ends with the created alert.
			mProgressDialog.cancel();
			GWGMCAccountEdit.Response resptemp = (GWGMCAccountEdit.Response) request.response;

			if (resptemp.token != null && resptemp.token.length() > 0) {
				GWServer.instance().token = resptemp.token;
			}

			if (request.resultCode != 200) {
				if (request.resultCode == 500) {
					showAlertToResetPassword();

				} else {
					String alertTitle = "";
					String message = getResources().getString(
							R.string.settings_unable_to_communicate);
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(
							request.resultCode, alertTitle, message, this);
				}
			} else {
				Config.instance().setUsername(username);
				Config.instance().setPassword(password);

				// Update account details in application
				GreenWaveApp.instance().getAccountDetails().email = username;
				GreenWaveApp.instance().getAccountDetails().firstname = firstname;
				GreenWaveApp.instance().getAccountDetails().lastname = lastname;

				showAlertAccountSuccessfullyCreated();
			}
		}  else if (request instanceof GWAccountPasswordResetStart) {
			// Both 404 and 500 are reported with the invalid-email alert; other failures use the
			// shared handler.
			mProgressDialog.cancel();
			if (request.resultCode != 200) {

				if (request.resultCode == 500 || request.resultCode == 404) {
					showAlertInvalidEmail();
				} else {

					String alertTitle = "";
					String message = getResources().getString(
							R.string.settings_unable_to_communicate);
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(
							request.resultCode, alertTitle, message, this);
				}
			} else {
				showAlertPasswordResetSuccess();

			}
		} else if (request instanceof GWAccountGetDetails) {
			// A 500 here is handled much like success: the reply is still stored as the app's
			// account details, but the dialog is closed first and reopened only if a follow-up
			// request is sent.
			if (request.resultCode != 200) {
				mProgressDialog.cancel();

				if (request.resultCode == 500) {
					GWAccountGetDetails.Response resp = new GWAccountGetDetails.Response();
					resp = (GWAccountGetDetails.Response) request.response;
					GreenWaveApp.instance().setAccountDetails(resp);

					// The create path needs empty details, a local gateway connection, a non-empty
					// stored gateway list and a successful gateway fetch in this session.
					if ((GreenWaveApp.instance().isAccountDetailsEmpty() == true) &&
							(GreenWaveApp.instance().isGatewayLocallyConnected() == true)) {
						// create account
						if (GreenWaveApp.instance().getGatewayInfo() != null &&
								GreenWaveApp.instance().getGatewayInfo().gateways.size() > 0 && ! GreenWaveApp.instance().getGatewayInfo().gateways.isEmpty() && ! gatewaGetInfoFailed) {
							mProgressDialog.show(this, "", "", true, false,
									null);

							// Creation sends the first name, last name, email and password plus
							// the gateway list; the null arguments are account fields this screen
							// does not edit.
							GWServer.instance().gmcAccountEdit(
									this,
									firstname,
									null,
									lastname,
									username,
									null,
									password,
									null,
									null,
									null,
									null,
									null,
									null,
									null,
									null,
									GreenWaveApp.instance().getGatewayInfo().gateways);

						} else {
							// This case is reached when the gateway list is missing or the fetch
							// failed. It is reported with the gateway-not-detected message,
							// passing the original result code.
							String alertTitle = "";
							String message = getResources().getString(
									R.string.settings_gateway_information_not_detected);
							GreenWaveApp.instance()
									.gwServerRequestHasEncounteredError(
											request.resultCode, alertTitle,
											message, this);
						}

					} else if (GreenWaveApp.instance()
							.isAccountDetailsEmpty() != true) {
						// update account
						mProgressDialog.show(this, "", "", true, false, null);
						// Update path for an account that already has details.
						GWServer.instance().accountEdit(
								this,
								firstname,
								null,
								lastname,
								username,
								null,
								password,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								GreenWaveApp.instance().getGatewayInfo().gateways);

					} else {
						// cant find remote access server
						showAlertCantFindRemoteAccessServer();

					}
				} else { // resultCode != 200
					String alertTitle = "";
					String message = getResources().getString(
							R.string.settings_unable_to_communicate);
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(
							request.resultCode, alertTitle, message, this);
				}
				return;
			} else {
				// resultCode == 200
				GWAccountGetDetails.Response resp = new GWAccountGetDetails.Response();
				resp = (GWAccountGetDetails.Response) request.response;
				// Stores the fetched details first, because the emptiness checks that follow read
				// the stored copy.
				GreenWaveApp.instance().setAccountDetails(resp);

				// For example, a first-time setup on the gateway's local network returns empty
				// details while isGatewayLocallyConnected is true, so the account is created
				// through gmcAccountEdit.
				if (GreenWaveApp.instance().isAccountDetailsEmpty() == true && GreenWaveApp.instance().isGatewayLocallyConnected() == true) {
					// create account then update local account detail
					if (GreenWaveApp.instance().getGatewayInfo() != null && GreenWaveApp.instance().getGatewayInfo().gateways.size() > 0 && ! GreenWaveApp.instance().getGatewayInfo().gateways.isEmpty() && ! gatewaGetInfoFailed) {
						mProgressDialog.show(this, "", "", true, false, null);

						GWServer.instance().gmcAccountEdit(
								this,
								firstname,
								null,
								lastname,
								username,
								null,
								password,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								null,
								GreenWaveApp.instance().getGatewayInfo().gateways);

					} else {
						// This failure path and the final else close the dialog. The request
						// branches reopen it.
						mProgressDialog.cancel();

						String alertTitle = "";
						String message = getResources().getString(R.string.settings_gateway_information_not_detected);
						GreenWaveApp.instance().gwServerRequestHasEncounteredError(request.resultCode,
								alertTitle, message, this);
					}

					
				} else if (GreenWaveApp.instance().isAccountDetailsEmpty() != true) {
					// account has non-empty details, update account via communication to the remote
					mProgressDialog.show(this, "", "", true, false, null);
					// The dialog stays open during this request and is cancelled in the
					// GWAccountEdit branch.
					GWServer.instance().accountEdit(
							this,
							firstname,
							null,
							lastname,
							username,
							null,
							password,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							GreenWaveApp.instance().getGatewayInfo().gateways);

				} else { // no local remote access details
					// cant find remote access server
					mProgressDialog.cancel();
					showAlertCantFindRemoteAccessServer();

				}

			}
		} else if (request instanceof GWGMCAccountDelete) {
			// Success clears settings and logs out. With several gateways, each reply runs this
			// check on its own.
			if (request.resultCode == 200) {
				mProgressDialog.cancel();
				resetAndLogout();
			} else {
				mProgressDialog.cancel();
				
				// On failure the local settings stay as they are, although the token caches were
				// already cleared before sending.
				new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.settings_reset_account_confirmation_failed)
				.setMessage(R.string.settings_reset_account_confirmation_failed_desc)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}

		} else if (request instanceof GWGatewayGetInfo) {
			// Closes the dialog opened in onResume.
			mProgressDialog.cancel();
				if (request.resultCode != 200) {
					String alertTitle = "";
					String message = getResources().getString(
							R.string.settings_gateway_information_not_detected);
					GreenWaveApp.instance().gwServerRequestHasEncounteredError(
							request.resultCode, alertTitle, message, this);
					
				} else {
					GWGatewayGetInfo.Response resp = new GWGatewayGetInfo.Response();
					resp = (GWGatewayGetInfo.Response) request.response;
					// Only a non-empty gateway list is stored and clears the failure flag. The
					// Save button picks this up the next time updateSaveButtonState runs, which
					// happens after an edit completes.
					if (resp.gateways != null && ! resp.gateways.isEmpty()) {
						GreenWaveApp.instance().setGatewayInfo(resp);
						gatewaGetInfoFailed = false;
					} else {
						String alertTitle = "";
						String message = getResources().getString(
								R.string.settings_gateway_information_not_detected);
						GreenWaveApp.instance().gwServerRequestHasEncounteredError(
								request.resultCode, alertTitle, message, this);
					}
				}
		}
	}

	/**
	 * With no network, the local account is kept and a failure dialog is shown. With a network,
	 * the app's account details and Config settings are cleared before the confirmation dialog
	 * appears, and its OK button logs out.
	 */
	private void resetAndLogout() {
		if (Utils.isNetworkAvailable(this)) {
			GreenWaveApp.instance().setAccountDetails(null);
			Config.instance().clearSetting();

			// alert logged out
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.settings_reset_account_success_title)
					.setMessage(R.string.settings_reset_account_success_message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									logout();
									dialog.dismiss();
								}
							}).create().show();
		} else {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.settings_reset_account_confirmation_failed)
					.setMessage(
							R.string.settings_reset_account_confirmation_failed_desc)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * finish() only marks the activity for closing, so the remaining lines still run. Clearing the
	 * saved password and its save flag keeps the login screen from signing in again, and CLEAR_TOP
	 * brings LoginActivity forward and removes activities above it.
	 */
	private void logout() {
		finish();

		// Clear password, so we don't automatically re-login
		Config.instance().setPassword("");
		Config.instance().setSavePassword(false);

		// bring up login screen
		Intent greenWaveActivityIntent = new Intent(this, LoginActivity.class);
		greenWaveActivityIntent.setAction("action_logout");
		greenWaveActivityIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(greenWaveActivityIntent);
	}

	/**
	 * Writes the edited text into the field chosen by editNameType, resets the sentinel so a stray
	 * completion is ignored, then re-checks Save and redraws the rows.
	 */
	@Override
	public void onEditNameCompleted(String name) {
		if (editNameType == 0) {
			firstname = name;
		} else if (editNameType == 1) {
			lastname = name;
		} else if (editNameType == 2) {
			username = name;
		} else if (editNameType == 3) {
			password = name;
		} else if (editNameType == 4) {
			retypepassword = name;
		}
		editNameType = 0xFF;
		updateSaveButtonState();
		refresh();
	}

	/**
	 * Save is enabled only when all five fields are non-empty and gateway info from a successful
	 * fetch holds at least one gateway. Whether the two passwords match is checked only when Save
	 * is pressed.
	 */
	public void updateSaveButtonState() {
		boolean enabled = true;
		if (username == null || username.length() <= 0) {
			enabled = false;
		}
		if (firstname == null || firstname.length() <= 0) {
			enabled = false;
		}
		if (lastname == null || lastname.length() <= 0) {
			enabled = false;
		}
		if (password == null || password.length() <= 0) {
			enabled = false;
		}
		if (retypepassword == null || retypepassword.length() <= 0) {
			enabled = false;
		}
		if (GreenWaveApp.instance().getGatewayInfo() == null || GreenWaveApp.instance().getGatewayInfo().gateways.size() <= 0 || GreenWaveApp.instance().getGatewayInfo().gateways.isEmpty() || gatewaGetInfoFailed) {
			enabled = false;
		}
		
		saveBtn.setEnabled(enabled);
	}
	
	/**
	 * Always reports the event as not handled.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Plays the click sound, then routes by view id. Every row shares the id rowLinearLayout and
	 * is told apart by its tag.
	 */
	@Override
	public void onClick(View v) {
		Utils.playButtonClick(GreenWaveApp.instance());

		int id = v.getId();
		if (id == R.id.backBtn) {
			// Calls the superclass's back handling directly.
			SettingsSetupRemoteAccessActivity.super.onBackPressed();
		} else if (id == R.id.deleteBtn) {
			// Matches the label set in onCreate: Delete asks for confirmation, and Cancel just
			// closes the screen.
			if (GreenWaveApp.instance().isAccountDetailsEmpty() == false) {
				showAlertDeleteAccount();
			} else {
				finish();
			}
		} else if (id == R.id.saveBtn) {
			saveBtnPress();
		} else if (id == R.id.rowLinearLayout) {
			selectedIndex = (Integer) v.getTag();
			// The row index doubles as the field code that onEditNameCompleted reads.
			editNameType = selectedIndex;
			if (selectedIndex == 0) {
				selectNameView
						.setInputType(InputType.TYPE_CLASS_TEXT);
				showEditNameView(firstname);
			} else if (selectedIndex == 1) {
				selectNameView
						.setInputType(InputType.TYPE_CLASS_TEXT);
				showEditNameView(lastname);
			} else if (selectedIndex == 2) {
				// The email row uses the email-address keyboard variation.
				selectNameView.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				showEditNameView(username);
			} else if (selectedIndex == 3) {
				selectNameView
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Password editors open empty so the stored value is never shown; changing either
				// password means typing it in full.
				showEditNameView(null);
			} else if (selectedIndex == 4) {
				selectNameView
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showEditNameView(null);
			}
		}
	}

	/**
	 * The checks run left to right and stop at the first failure, so at most one alert appears,
	 * and a missing network fails without any alert.
	 */
	public void saveBtnPress() {
		if (checkNetworkValid() && checkEmailValid() && checkPasswordValid()
				&& checkPasswordMatch()) {
			showAlertSaveAccount();
		}
	}

	/**
	 * Null or empty text clears the editor before it opens, so text from an earlier edit never
	 * remains.
	 */
	public void showEditNameView(String text) {
		if (text != null && text.length() > 0) {
			selectNameView.setText(text);
		} else {
			selectNameView.setText("");
		}

		selectNameView.show();
	}

	public void updateAccountDetails() {
		// Note: want to show what the old account details were
		// Note we are not updating email from the username screen, only if the
		// user presses Save.
		if (GreenWaveApp.instance().getAccountDetails() != null) {
			// Names and email come from the app's account details when they exist; otherwise only
			// the username saved in Config is known.
			username = GreenWaveApp.instance().getAccountDetails().email;
			firstname = GreenWaveApp.instance().getAccountDetails().firstname;
			lastname = GreenWaveApp.instance().getAccountDetails().lastname;
		} else {
			username = Config.instance().getUsername();
			firstname = "";
			lastname = "";
		}

		// Don't show password details
		password = "";
		retypepassword = "";
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * True only when an active network exists and is connected or connecting; a false result shows
	 * no alert.
	 */
	private boolean checkNetworkValid() {
		ConnectivityManager cm = (ConnectivityManager) SettingsSetupRemoteAccessActivity.this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

	}

	/**
	 * A null or empty email fails without running the pattern, and any failure shows the
	 * invalid-email alert.
	 */
	private boolean checkEmailValid() {
		boolean returnvalue = false;
		if (username != null && username.length() > 0) {
			if (checkEmail(username) == true) {
				returnvalue = true;
			}
		}
		if (returnvalue == false) {
			showAlertInvalidEmail();
		}
		return returnvalue;
	}

	private boolean checkEmail(String email) {
		String emailStringPattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
				+ "\\@"
				+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
				+ "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
		Pattern emailPattern = Pattern.compile(emailStringPattern);
		return emailPattern.matcher(email).matches();
	}

	/**
	 * Fails, with one alert, if either password field is empty; no length or character rule is
	 * applied.
	 */
	private boolean checkPasswordValid() {
		boolean returnvalue = true;
		if (password == null || password.length() <= 0) {
			returnvalue = false;
		}

		if (retypepassword == null || retypepassword.length() <= 0) {
			returnvalue = false;
		}
		if (returnvalue == false) {
			showAlertInvalidPassword();
		}

		return returnvalue;
	}

	/**
	 * In saveBtnPress this runs only after checkPasswordValid has passed, so both fields are
	 * non-empty by then. compareTo returns 0 only for identical strings, so 'abc' against 'abd'
	 * fails.
	 */
	private boolean checkPasswordMatch() {
		boolean returnvalue = true;
		if (password == null || password.length() <= 0) {
			returnvalue = false;
		}

		if (retypepassword == null || retypepassword.length() <= 0) {
			returnvalue = false;
		}
		if (password.compareTo(retypepassword) != 0) {
			returnvalue = false;
		}
		if (returnvalue == false) {
			showAlertPasswordNotMatch();
		}

		return returnvalue;
	}

}
