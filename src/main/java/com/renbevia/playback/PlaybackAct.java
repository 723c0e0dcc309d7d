/*
 * Runs a playback screen that lists channels, a strip of dates and the programme guide for the
 * chosen channel and date, and plays a chosen programme as an HLS stream in an ExoPlayer view.
 * onCreate wires the views, adapters and listeners, then calls ActListener.onAct with the current
 * login state; a good login makes EpgStore load the channel list, and its onGetDataOver posts
 * message 35 to the static handler, which fills the channel and date adapters and loads the guide
 * for date 0. Clicking a guide row calls playEpg, which builds an HLS source tagged with the
 * programme's start and end and carrying the token headers that TokenListener keeps current.
 * KeyListener moves focus between the lists on D-pad keys, and fullScreenVideo and onKeyDown
 * switch the player between full screen and its windowed size. destroyRes clears every listener's
 * activity reference and releases the player.
 */
package com.renbevia.playback;

import com.utils.AppUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.common.OnAdapterItemListener;
import app.listeners.common.OnEpgListener;
import playback.handlers.ChannelListFocusTask;
import playback.handlers.WeekMarkTask;
import app.service.UpdateChecker;
import app.chal.EpgStore;
import app.ui.WeekItemDecoration;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalAdapter;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgAdapter;
import com.vallarex.playback.EpgObj;
import com.vallarex.playback.WeekAdapter;
import com.global.video.notime.R;
import com.google.android.exoplayer2.ui.PlayerView;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnTokenListener;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.linklib.utils.VAL;
import com.renbevia.BaseActivity;
import com.utils.AppMain;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The focus listener is set only on the player view, where it shows the shadow overlay while the
 * view is focused in windowed mode.
 */
public class PlaybackAct extends BaseActivity implements
		View.OnFocusChangeListener {
	public static final String TAG = "TV_BACK";
	/**
	 * Static so the nested listeners can post to it without holding the activity; onCreate sets it
	 * and destroyRes clears it.
	 */
	public static PlaybackHandler myHandler;
	public UpdateChecker acter;

	public ListView chalList = null;
	public ListView epgList = null;
	public RecyclerView weekRootV;

	public ImageView videoShadow;
	public ProgressBar loading;

	public WeekAdapter weekAdapter;
	public EpgAdapter epgAdapter;
	public ChalAdapter chalAdapter;

	public TextView tv_back_current_channel, tv_back_current_tv, tv_back_next_tv;

	/**
	 * The guide row marked as playing; selText keeps that row's title without the added suffix so
	 * the row can be restored when another row is picked.
	 */
	public EpgAdapter.ViewHolder selHolder;
	public int selDateIndex;
	public String selText, selTitle = "", selOrder = "";
	/**
	 * When true, the next guide click drops selHolder instead of restoring the old row, and then
	 * resets the flag.
	 */
	public boolean updateEpg;
	public PlaybackAdapterListener mOnAdapterItemListener;

	public PlayerView videoPlayer;

	/**
	 * Installed as the process-wide CookieHandler in onCreate; ACCEPT_ORIGINAL_SERVER keeps only
	 * cookies set by the server that was actually contacted.
	 */
	public static final CookieManager DEFAULT_COOKIE_MANAGER;
	/**
	 * One meter instance is shared by the data source factory and the player, so both work from
	 * the same bandwidth estimate.
	 */
	public static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter BANDWIDTH_METER =
			com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.getSingletonInstance(AppMain.ctx());

	public ExoPlayer player;

	/**
	 * Compared by reference in onTracksChanged and reset to null each time initPlayer builds a new
	 * player.
	 */
	public Tracks lastSeenTrackGroupArray;

	/**
	 * Set by onPlayerError; while it is set, position discontinuities save the position. playEpg
	 * and the behind-live-window recovery clear it.
	 */
	public boolean inErrorState;

	/**
	 * Passed to setPlayWhenReady on every new player; releasePlayer copies the old player's value
	 * here so a rebuilt player keeps it.
	 */
	public boolean shouldAutoPlay;
	/**
	 * -1 means no saved position; playEpg tests only this field to decide whether to seek before
	 * preparing.
	 */
	public int resumeWindow;
	public long resumePosition;//毫秒

	public com.google.android.exoplayer2.upstream.DataSource.Factory mediaDataSourceFactory;
	public DefaultTrackSelector trackSelector;
	public EventLogger eventLogger;
	// the token headers that every media request carries
	public volatile ArrayMap<String, String> tokenHeaders = new ArrayMap<>();

	public boolean fullScreen = false;
	public boolean isPlaying;

	public int mPositionWhenPaused = -1;

	public ClickListener mOnClickListener;
	public KeyListener mOnKeyListener;
	public ActListener mOnExActListener;
	public TokenListener mOnTokenListener;
	public EpgHolder mOnEpgListener;

	public EpgStore playBackHelper;
	public String link = null;

	public ProgressDialog pBar;

	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	public Dialog actDialog;

	public static void exitApp(PlaybackAct curAct) {
		curAct.exit();
	}

	public static void loadEpgForDate(PlaybackAct curAct, int pos) {
		curAct.loadEpgForDate(pos);
	}

	/**
	 * destroyRes sets activity to null, so any message still queued after that returns at the
	 * first check.
	 */
	public static class PlaybackHandler extends Handler {

		public PlaybackAct activity;

		public PlaybackHandler(PlaybackAct activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity == null)
				return;

			switch (msg.what) {
				// Acts only when login succeeded and EpgStore reports its data loaded; otherwise
				// the message is dropped and this handler does not retry.
				case 35:
					if (UsrInfo.Ins().isLoginOk() && activity.playBackHelper.isLoaded()) {
						if (activity.actDialog != null) {
							activity.actDialog.dismiss();
						}

						activity.findViewById(R.id.bg_start).setVisibility(View.GONE);
						activity.videoPlayer.setVisibility(View.VISIBLE);
						activity.findViewById(R.id.load_frame).setVisibility(View.GONE);

						activity.chalAdapter.setDatas(activity.playBackHelper.getChals());
						// The first channel becomes current, so the guide loaded for date 0 below
						// belongs to it.
						activity.chalAdapter.setCurChalIndex(0);

						// Focus and date marking are posted so they run after the lists have laid
						// out the new data.
						activity.chalList.post(new ChannelListFocusTask(activity));
						activity.weekAdapter.setDatas(activity.playBackHelper.getDates());
						activity.weekRootV.post(new WeekMarkTask(activity));
						activity.loadEpgForDate(0);
					}
					break;
				case 34:
					PlaybackAct.exitApp(activity);
					break;
				// Puts the stored order and title into the channel header and hides the spinner.
				case 33:
					Log.d(TAG, "selTitle" + activity.selTitle);
					activity.loading.setVisibility(View.GONE);
					activity.tv_back_current_channel.setText(activity.selOrder + "   " + activity.selTitle);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Attached to the week adapter: picking a date marks it selected, loads that date's guide, and
	 * drops selHolder because the marked row no longer belongs to the guide on screen.
	 */
	public static class PlaybackAdapterListener implements OnAdapterItemListener {
		public PlaybackAct activity;

		public PlaybackAdapterListener(PlaybackAct act) {
			this.activity = act;
		}

		public void onItemSelected(View view, int position) {
			MLog.d(TAG, "onItemSelected " + position);
			if (activity != null) {
				activity.weekAdapter.setWeekSelIndex(position);
				activity.loadEpgForDate(position);
				activity.selHolder = null;
			}
		}
	}

	/**
	 * onAct switches to the UI thread and checks the activity again inside the runnable, because
	 * destroyRes may clear it between the post and the run.
	 */
	public static class ActListener extends OnSimpleActListener {
		public PlaybackAct activity;

		public ActListener(PlaybackAct act) {
			this.activity = act;
		}

		@Override
		public void onAct(boolean isLoginOk, String msg) {
			if (this.activity != null) {
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ActListener.this.activity != null) {
							// A failed login returns the message under "INFO_KEY" with RESULT_OK
							// and leaves the screen; a good login asks EpgStore for the channel
							// list.
							if (!isLoginOk) {
								Intent inmsg = new Intent();
								inmsg.putExtra("INFO_KEY", msg);
								activity.setResult(RESULT_OK, inmsg);
								ActListener.this.activity.onBackPressed();
							} else if (ActListener.this.activity.playBackHelper != null) {
								ActListener.this.activity.playBackHelper.loadChalList();
							}
						}
					}
				});
			}
		}

		@Override
		public void onGetDataOver() {
			MLog.d(TAG, "onGetDataOver");
			if (this.activity != null) {
				Utils.sendMsg(myHandler, 35);
			}
		}
	}

	/**
	 * Copies only keys[0] and keys[1] of VAL.HEADER_KEYS into a new map and replaces tokenHeaders
	 * whole, so the request resolver in backSource reads either the old map or the complete new
	 * one.
	 */
	public static class TokenListener implements OnTokenListener {
		public PlaybackAct activity;

		public TokenListener(PlaybackAct act) {
			super();
			this.activity = act;
		}

		@Override
		public void onToken(ArrayMap<String, String> tkmap) {
			if (this.activity != null) {
				String[] keys = VAL.HEADER_KEYS;
				String token = tkmap.get(keys[1]);
				String idKey = keys[0];
				ArrayMap<String, String> headers = new ArrayMap<>();
				headers.put(idKey, tkmap.get(idKey));
				headers.put(keys[1], token);
				this.activity.tokenHeaders = headers;
			}
		}
	}

	/**
	 * Registered with EpgStore; it holds only the activity reference that destroyRes clears.
	 */
	public static class EpgHolder implements OnEpgListener {
		public PlaybackAct activity;

		public EpgHolder(PlaybackAct act) {
			super();
			this.activity = act;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		this.shouldAutoPlay = true;
		this.resumeWindow = -1;
		// C.TIME_UNSET marks "no resume position". It pairs with resumeWindow -1, which is
		// the value playEpg actually tests.
		this.resumePosition = C.TIME_UNSET;
		// Built once per activity; backSource wraps it for each programme so that requests also
		// carry the token headers.
		this.mediaDataSourceFactory = AppMain.buildDataSourceFactory(BANDWIDTH_METER);

		CookieManager cookieManager = DEFAULT_COOKIE_MANAGER;
		CookieHandler currentManager = CookieHandler.getDefault();
		// Replaces the default handler only when another one is installed, so HTTP stacks that use
		// CookieHandler share these cookies.
		if (currentManager != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		this.setContentView(R.layout.playback_main_act);
		this.getWindow().getDecorView().setBackgroundResource(R.drawable.video_details_bg);

		AppUtils.makeDirs(this.getCacheDir());
		AppUtils.makeDirs(this.getFilesDir());

		// Created before the listeners are registered, because onGetDataOver may send message 35
		// to it.
		myHandler = new PlaybackHandler(this);
		this.playBackHelper = new EpgStore();
		this.acter = UpdateChecker.getInstance();

		this.mOnExActListener = new ActListener(this);
		this.mOnTokenListener = new TokenListener(this);
		this.mOnEpgListener = new EpgHolder(this);

		this.acter.addActListener(this.mOnExActListener);
		this.acter.addTokenListener(this.mOnTokenListener);
		this.playBackHelper.addOnEpgListener(this.mOnEpgListener);

		this.mOnClickListener = new ClickListener(this);
		this.mOnKeyListener = new KeyListener(this);

		this.weekRootV = (RecyclerView) this.findViewById(R.id.week_root_v);
		this.loading = (ProgressBar) this.findViewById(R.id.loading);
		this.videoShadow = (ImageView) this.findViewById(R.id.video_shadow);
		// Starts hidden; onFocusChange shows it while the player view holds focus.
		this.videoShadow.setVisibility(View.GONE);

		this.videoPlayer = (PlayerView) findViewById(R.id.tv_back_video);
		this.videoPlayer.setOnKeyListener(this.mOnKeyListener);

		this.videoPlayer.setOnFocusChangeListener(this);
		this.videoPlayer.setOnClickListener(this.mOnClickListener);
		// Controls stay off in windowed mode; fullScreenVideo turns them on and the back key in
		// onKeyDown turns them off again.
		this.videoPlayer.setUseController(false);

		this.mOnAdapterItemListener = new PlaybackAdapterListener(this);
		this.weekRootV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		this.weekRootV.addItemDecoration(new WeekItemDecoration());
		this.weekAdapter = new WeekAdapter();
		this.weekRootV.setAdapter(this.weekAdapter);
		this.weekAdapter.setOnAdapterItemListener(this.mOnAdapterItemListener);


		this.tv_back_current_channel = (TextView) findViewById(R.id.tv_back_current_channel);
		this.tv_back_current_tv = (TextView) findViewById(R.id.tv_back_current_tv);
		this.tv_back_next_tv = (TextView) findViewById(R.id.tv_back_next_tv);

		this.chalList = (ListView) findViewById(R.id.tv_back_list);
		// Clicking a channel other than the current one makes it current and copies the selected
		// date index into the week adapter's current index; it neither reloads the guide nor
		// starts playback. Clicking the current channel does nothing.
		this.chalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Chal selItem = (Chal) PlaybackAct.this.chalAdapter.getItem(position);

				Log.d(TAG, PlaybackAct.this.chalAdapter.getCurChal().toString());

				if (selItem != null && selItem != PlaybackAct.this.chalAdapter.getCurChal()) {
					PlaybackAct.this.loading.setVisibility(View.VISIBLE);

					PlaybackAct.this.chalAdapter.setCurChalIndex(position);
					PlaybackAct.this.weekAdapter.resumeCurDate();

					PlaybackAct.this.weekAdapter.setWeekCurIndex(PlaybackAct.this.weekAdapter.getWeekSelIndex());

					PlaybackAct.this.weekAdapter.markCurDate(PlaybackAct.this.weekAdapter.getWeekCurIndex());
				}
			}
		});

		// Moving the selection to another channel makes it current, resets the date strip to date
		// 0 with no current date (-1) and loads date 0's guide. selHolder is cleared on every
		// selection, even of the same channel.
		this.chalList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Chal selItem = (Chal) PlaybackAct.this.chalAdapter.getItem(position);

				Log.d(TAG, PlaybackAct.this.chalAdapter.getCurChal().toString());
				if (selItem != null && selItem != PlaybackAct.this.chalAdapter.getCurChal()) {
					PlaybackAct.this.loading.setVisibility(View.VISIBLE);

					PlaybackAct.this.chalAdapter.setCurChalIndex(position);
					PlaybackAct.this.weekAdapter.resumeCurDate();
					PlaybackAct.this.weekAdapter.setWeekCurIndex(-1);

					PlaybackAct.this.weekAdapter.setWeekSelIndex(0);
					PlaybackAct.this.weekAdapter.markCurDate(0);
					loadEpgForDate(0);//选中了才加载
				}
				PlaybackAct.this.selHolder = null;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		this.chalList.setOnKeyListener(this.mOnKeyListener);

		this.epgList = (ListView) findViewById(R.id.tv_back_videos);
		this.epgList.setOnKeyListener(this.mOnKeyListener);
		// The clicked row is compared with the adapter's current programme after setCurEpgIndex; a
		// match goes full screen, so a second click on the playing row enlarges the video instead
		// of restarting it.
		this.epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int index, long id) {

				EpgObj selEpg = (EpgObj) PlaybackAct.this.epgAdapter.getItem(index);
				if (selEpg == null) {
					return;
				}
				PlaybackAct.this.epgAdapter.setCurEpgIndex(index);
				if (selEpg.equals(PlaybackAct.this.epgAdapter.getCurEpg())) {
					PlaybackAct.this.fullScreenVideo();
				} else {
					loading.setVisibility(View.VISIBLE);
					PlaybackAct.this.epgAdapter.setCurEpg(selEpg);

					if (PlaybackAct.this.updateEpg) {
						PlaybackAct.this.selHolder = null;
						PlaybackAct.this.updateEpg = false;
					}
					// With no marked row, the clicked row is marked; otherwise the old row gets
					// back its plain title and icon before the new row is marked, so at most one
					// row shows the suffix.
					if (PlaybackAct.this.selHolder == null) {
						PlaybackAct.this.selHolder = (EpgAdapter.ViewHolder) view.getTag();
						PlaybackAct.this.selText = (String) PlaybackAct.this.selHolder.title.getText();
						PlaybackAct.this.selHolder.title.setText(PlaybackAct.this.selText + "(再次点击全屏)");
						PlaybackAct.this.selHolder.iv.setImageResource(R.drawable.onplay);
					} else {

						MLog.d(TAG, "selText " + PlaybackAct.this.selText);
						PlaybackAct.this.selHolder.iv.setImageResource(R.drawable.huikan);
						PlaybackAct.this.selHolder.title.setText(PlaybackAct.this.selText);
						PlaybackAct.this.selHolder = (EpgAdapter.ViewHolder) view.getTag();
						PlaybackAct.this.selHolder.iv.setImageResource(R.drawable.onplay);
						PlaybackAct.this.selText = (String) PlaybackAct.this.selHolder.title.getText();
						MLog.d(TAG, "selText " + PlaybackAct.this.selText);
						PlaybackAct.this.selHolder.title.setText(PlaybackAct.this.selText + "(再次点击全屏)");
					}

					// The channel whose guide is on screen becomes the current channel, and the
					// current date follows the selected date, before playEpg reads getCurChal.
					PlaybackAct.this.tv_back_current_channel.setText(PlaybackAct.this.chalAdapter.getSelChal()
							.getName());
					PlaybackAct.this.chalAdapter.setCurChalIndex(PlaybackAct.this.chalAdapter.getSelChalIndex());
					PlaybackAct.this.weekAdapter.resumeCurDate();
					PlaybackAct.this.weekAdapter.setWeekCurIndex(PlaybackAct.this.weekAdapter.getWeekSelIndex());

					PlaybackAct.this.weekAdapter.markCurDate(PlaybackAct.this.weekAdapter.getWeekCurIndex());
					PlaybackAct.this.playEpg(PlaybackAct.this.chalAdapter.getCurChal(), selEpg);
					// The header shows the current and next programme titles; either one stays
					// unchanged when the adapter returns null.
					EpgObj pre = PlaybackAct.this.epgAdapter.getCurEpg();
					EpgObj next = PlaybackAct.this.epgAdapter.next();
					if (pre != null) {
						tv_back_current_tv.setText(pre.getTitle());
					}
					if (next != null) {
						tv_back_next_tv.setText(next.getTitle());
					}
				}
			}

		});
		this.epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected index is read by KeyListener to move focus up to the date strip
				// only from the first row.
				PlaybackAct.this.epgAdapter.setSelEpgIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The network check only warns; setup goes on either way.
		if (!isNetworkAvailable(AppMain.ctx())) {
			Toast show = Toast.makeText(this, R.string.netbad, Toast.LENGTH_LONG);
			show.setGravity(Gravity.CENTER, 0, 0);
			show.show();
		}

		this.chalAdapter = new ChalAdapter();
		this.epgAdapter = new EpgAdapter();
		this.epgAdapter.attachChalAdapter(this.chalAdapter);

		epgList.setAdapter(this.epgAdapter);
		chalList.setAdapter(this.chalAdapter);

		// Starts loading through the same path later login callbacks use, with the login state
		// known at this point.
		this.mOnExActListener.onAct(UsrInfo.Ins().isLoginOk(), "");
	}

	/**
	 * A click on the player view goes full screen, and only while videoShadow exists.
	 */
	public static class ClickListener implements View.OnClickListener {
		public PlaybackAct activity;

		public ClickListener(PlaybackAct act) {
			this.activity = act;
		}

		@Override
		public void onClick(View view) {
			if (activity == null) {
				return;
			}
			if (view == activity.videoPlayer) {
				if (activity.videoShadow != null) {
					activity.videoShadow.setVisibility(View.GONE);
					activity.fullScreenVideo();
				}
			}
		}
	}

	public static class KeyListener implements View.OnKeyListener {
		public PlaybackAct activity;

		public KeyListener(PlaybackAct act) {
			this.activity = act;
		}

		/**
		 * Reacts to every action except ACTION_UP and always returns false, so the default focus
		 * search still runs; the posted runnables adjust selection after focus has moved.
		 */
		@Override
		public boolean onKey(final View v, int keyCode, KeyEvent event) {

			if (activity != null && event.getAction() != KeyEvent.ACTION_UP)
				switch (keyCode) {
					// Left from the guide or the player gives focus back to the channel list and
					// selects the selected channel once layout has run.
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (v == activity.epgList || v == activity.videoPlayer) {
							if (activity.chalList != null) {
								activity.weekAdapter.markCurDate(activity.weekAdapter.getWeekSelIndex());
								AppUtils.enableFocus(activity.chalList, true);
								activity.chalList.post(new Runnable() {
									@Override
									public void run() {
										if (activity.chalList != null && activity.chalAdapter != null)
											activity.chalList.setSelection(activity.chalAdapter.getSelChalIndex());
									}
								});
							}
						}
						break;
					// Right from the channel list takes focus from it and puts it on the date
					// strip, selecting the current date or date 0 when the current index is -1.
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (v == activity.chalList) {
							AppUtils.disableFocus(activity.chalList);
							AppUtils.enableFocus(activity.weekRootV, true);
							activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
							ViewGroup viewGroup = activity.weekRootV;
							if (viewGroup != null) {
								viewGroup.post(new Runnable() {
									@Override
									public void run() {
										if (activity.weekAdapter != null) {
											activity.weekAdapter.resumeCurDate();
											int curIndex = activity.weekAdapter.getWeekCurIndex();
											activity.weekAdapter.selCurDate(curIndex < 0 ? 0 : curIndex);
										}
									}
								});
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						// Up moves to the date strip only from the first guide row (index 0); from
						// other rows the list handles the key itself.
						if (v == activity.epgList && activity.epgAdapter.getSelEpgIndex() == 0) {
							activity.weekAdapter.resumeCurDate();
							AppUtils.enableFocus(activity.weekRootV, true);
							activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

							ViewGroup viewGroup = activity.weekRootV;
							if (viewGroup != null) {
								viewGroup.post(new Runnable() {
									@Override
									public void run() {
										if (activity.weekAdapter != null) {
											activity.weekAdapter.selCurDate(activity.weekAdapter.getWeekSelIndex());
										}
									}
								});
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// Down from the player moves focus to the date strip and selects the
						// selected date.
						if (v == activity.videoPlayer) {
							AppUtils.disableFocus(activity.videoPlayer);
							AppUtils.enableFocus(activity.weekRootV, false);
							activity.weekRootV.post(new Runnable() {
								@Override
								public void run() {
									if (activity.weekAdapter != null){
										activity.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
										activity.weekAdapter.selCurDate(activity.weekAdapter.getWeekSelIndex());
									}
								}
							});
						}
						break;
					default:
						break;
				}
			return false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.acter.addActListener(this.mOnExActListener);
		this.acter.addTokenListener(this.mOnTokenListener);
		this.playBackHelper.addOnEpgListener(this.mOnEpgListener);

		// On API levels above 23 the player is built in onStart; onResume builds it on 23 and
		// below, and on any level when none exists yet.
		if (Util.SDK_INT > 23) {
			this.initPlayer();
		}

	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		if (mPositionWhenPaused >= 0) {
			mPositionWhenPaused = -1;
		}

		if (Util.SDK_INT <= 23 || player == null) {
			this.initPlayer();
		}

		super.onResume();
	}

	/**
	 * Builds a player only when none exists, so repeated calls keep the current one; saved resume
	 * state is applied later by playEpg, not here.
	 */
	public final void initPlayer() {
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {
			com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
			trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
			lastSeenTrackGroupArray = null;
			eventLogger = new EventLogger(trackSelector);
			int extensionRendererMode = AppMain.useExtensionRenderers()
					? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
			com.google.android.exoplayer2.DefaultRenderersFactory renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
			DefaultLoadControl loadControl = new DefaultLoadControl();
			this.player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(BANDWIDTH_METER).build();

			player.addListener(new PlayerListener());

			player.addAnalyticsListener(eventLogger);

			player.setPlayWhenReady(this.shouldAutoPlay);

			this.videoPlayer.setPlayer(player);
		}
	}

	/**
	 * Stretches the player to fill its parent and takes focus away from both lists; the back key
	 * in onKeyDown restores the windowed layout.
	 */
	public void fullScreenVideo() {
		videoPlayer.setUseController(true);
		fullScreen = true;
		final FrameLayout.LayoutParams PlayLayoutParams = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
		PlayLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		PlayLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		PlayLayoutParams.setMargins(0, 0, 0, 0);
		videoPlayer.setLayoutParams(PlayLayoutParams);
		AppUtils.disableFocus(chalList);
		AppUtils.disableFocus(epgList);
		videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		AppUtils.enableFocus(videoPlayer, true);
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void stopRes() {
		if (acter != null) {
			this.acter.delActListener(this.mOnExActListener);
			this.acter.delTokenListener(this.mOnTokenListener);
		}
		if (this.playBackHelper != null) {
			this.playBackHelper.delOnEpgListener(this.mOnEpgListener);
		}
	}

	/**
	 * Stores play-when-ready and the position before releasing, so a player built later can resume
	 * the same item; called only from destroyRes.
	 */
	private void releasePlayer() {
		if (player != null) {
			shouldAutoPlay = player.getPlayWhenReady();
			savePosition();
			player.release();
			player = null;
			trackSelector = null;
			eventLogger = null;
		}
	}

	/**
	 * Needs a non-null player. Negative positions are stored as 0, e.g. -200 becomes 0;
	 * milliseconds, as ExoPlayer reports them.
	 */
	public final void savePosition() {
		resumeWindow = player.getCurrentMediaItemIndex();
		resumePosition = Math.max(0L, player.getCurrentPosition());
	}

	/**
	 * Passes a null channel id when no channel is selected, and loads nothing when the date index
	 * gives no date or after destroyRes has cleared acter.
	 */
	public final void loadEpgForDate(int dateIndex) {
		if (this.chalAdapter == null || this.weekAdapter == null) {
			return;
		}
		Chal chal = this.chalAdapter.getSelChal();
		ChalDate date = this.weekAdapter.getSelDate(dateIndex);
		if (date != null && this.acter != null) {
			this.playBackHelper.loadEpg(chal == null ? null : chal.getChannelId(), date.getDate());
		}
	}

	@Override
	public void preparePlayback() {

	}

	@Override
	public void destroyRes() {
		if (myHandler != null) {
			myHandler.activity = null;
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}

		if (playBackHelper != null) {
			playBackHelper.clear();
			playBackHelper = null;
		}

		if (this.mOnExActListener != null) {
			this.mOnExActListener.activity = null;
			this.mOnExActListener = null;
		}
		if (this.mOnTokenListener != null) {
			this.mOnTokenListener.activity = null;
			this.mOnTokenListener = null;
		}
		if (this.mOnEpgListener != null) {
			this.mOnEpgListener.activity = null;
			this.mOnEpgListener = null;
		}

		this.releasePlayer();
		this.acter = null;
	}

	public final void exit() {
		// Ends the whole process, not only this activity.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		Log.d(TAG, "++++++KEYCODE = " + keyCode);
		// While full screen, every key returns false without reaching the superclass; only back
		// acts, restoring the size and margins from the dimension resources and giving focus back
		// once the new layout is posted.
		if (fullScreen) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				fullScreen = false;
				videoPlayer.setUseController(false);
				videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				final FrameLayout.LayoutParams PlayLayoutParams = (FrameLayout.LayoutParams) videoPlayer
						.getLayoutParams();
				PlayLayoutParams.height = (int) AppMain.res().getDimension(R.dimen.playback_play_view_h);
				PlayLayoutParams.width = (int) AppMain.res().getDimension(R.dimen.playback_play_view_w);
				PlayLayoutParams.setMargins((int) AppMain.res().getDimension(R.dimen.playback_play_view_marginLeft),
						(int) AppMain.res().getDimension(R.dimen.playback_play_view_marginTop), 0, 0);
				videoPlayer.setLayoutParams(PlayLayoutParams);
				videoPlayer.post(new Runnable() {
					@Override
					public void run() {
						AppUtils.enableFocus(videoPlayer, true);
					}
				});
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", v, hasFocus));

		// In full screen the shadow stays as it is.
		if (fullScreen)
			return;
		if (v == videoPlayer) {
			videoShadow.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		prepareBack();
		finishBack();
		super.onBackPressed();
	}

	/**
	 * Needs a player from initPlayer and a channel and programme that are not null.
	 */
	public final void playEpg(Chal chal, EpgObj epg) {
		String startTime = epg.getPlayTimestamp();
		String endTime = epg.getEndTimestamp();

		Log.d(TAG, chal.toString());
		String url = chal.getUrl();

		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http"))
				url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
		}
		MLog.d(TAG, String.format("playEpg url=%s", url));

		Uri chalUri = Uri.parse(url);
		com.google.android.exoplayer2.source.hls.HlsMediaSource videoSource = backSource(startTime, endTime, chalUri, myHandler);
		// With a saved position, the player seeks there and prepares without resetting it;
		// otherwise preparation starts from the default position.
		boolean haveResumePosition = resumeWindow != -1;
		if (haveResumePosition) {
			player.seekTo(resumeWindow, resumePosition);
		}
		player.prepare(videoSource, !haveResumePosition, false);
		inErrorState = false;
	}

	protected com.google.android.exoplayer2.source.hls.HlsMediaSource backSource(String startTime, String endTime, Uri chalUri, Handler handler) {
		// every request of the source carries the current token headers
		com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory dataSourceFactory =
				new com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory(new com.google.android.exoplayer2.upstream.ResolvingDataSource.Factory(
						mediaDataSourceFactory, dataSpec -> dataSpec.withAdditionalHeaders(tokenHeaders)));
		// carries the programme's start and end timestamps into the source
		Uri timeParams = chalUri.buildUpon().appendQueryParameter("start", startTime)
				.appendQueryParameter("end", endTime).build();
		// Failed loads are retried at least 3 times before the error reaches onPlayerError.
		return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(com.google.android.exoplayer2.source.hls.HlsExtractorFactory.DEFAULT)
						.setCompositeSequenceableLoaderFactory(new com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory())
						.setLoadErrorHandlingPolicy(new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy(3))
						.setAllowChunklessPreparation(false).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(timeParams));
	}

	public class PlayerListener implements Player.Listener {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// Ready marks the player as playing and hides the spinner. Buffering shows the
			// spinner. Other states leave it unchanged.
			if (playbackState == Player.STATE_READY) {
				isPlaying = true;
				loading.setVisibility(View.GONE);
			} else if (playbackState == Player.STATE_BUFFERING){
				loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			// Saves the position only after an error, so a later prepare can resume from it.
			if (inErrorState) {
				savePosition();
			}
		}

		@Override
		public void onPlayerError(com.google.android.exoplayer2.PlaybackException error) {
			inErrorState = true;
			// Behind-live-window errors clear the saved position back to "none" (window -1,
			// position C.TIME_UNSET) and prepare the programme again from its default position. Any other error keeps
			// the current position so playback can resume there.
			if (isBehindLiveWindow((com.google.android.exoplayer2.ExoPlaybackException) error)) {
				resumeWindow = -1;
				resumePosition = C.TIME_UNSET;
				// A player already exists here, so initPlayer keeps it, and the same one is
				// prepared again.
				initPlayer();
				player.seekToDefaultPosition();
				player.prepare();
				inErrorState = false;
			} else {
				savePosition();
			}
		}

		@Override
		public void onTracksChanged(Tracks trackGroups) {
			// Reference comparison: a Tracks object equal in content but not the same instance
			// still counts as new.
			if (trackGroups != lastSeenTrackGroupArray) {
				com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (mappedTrackInfo != null) {
					// queries video and audio support; the results are not used
					mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
					mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
				}
				lastSeenTrackGroupArray = trackGroups;
			}
		}
	}

	/**
	 * Returns true only when the error's type is TYPE_SOURCE and some cause in its chain is an
	 * instance of BehindLiveWindowException. Any other type returns false at once, so the cast of the cause
	 * below only runs for TYPE_SOURCE.
	 */
	private static boolean isBehindLiveWindow(com.google.android.exoplayer2.ExoPlaybackException e) {
		if (e.type != ExoPlaybackException.TYPE_SOURCE) {
			return false;
		}
		AppUtils.checkState(e.type == ExoPlaybackException.TYPE_SOURCE);
		Throwable cause = (IOException) e.getCause();
		while (cause != null) {
			if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
				return true;
			}
			cause = cause.getCause();
		}
		return false;
	}

	/**
	 * Returns true at the first network reported as CONNECTED; false when the connectivity service
	 * is missing or no network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.i("NetWorkState", "Unavailable");
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					System.out.println("info--->>> " + info[i]);
					if (NetworkInfo.State.CONNECTED == info[i].getState()) {
						Log.i("NetWorkState", "Available");
						return true;
					}
				}
			}
		}
		return false;
	}
}
