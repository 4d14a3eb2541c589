/*
 * Shows one workshop as a media area on top of, or beside, a scrolling list of detail cells. The
 * media area is either the live player or a message with one action button. WorkshopDataSource
 * fetches the workshop and its session separately and builds the cell rows only once both have
 * arrived. updateMainUiDebounced, an override of the base activity's hook, then picks player or
 * message, schedules timed re-fetches while streaming, and maps the workshop state to a button
 * whose enum tag handleNoVideoButtonTap reads back. Fullscreen is one flag shared by the rotation,
 * configuration and selection handlers, and each change to it is applied through updateOrientation
 * to the system bars and layout weights.
 */
package in.mjg.frontendmasters.screens.workshops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.util.Util;

import in.mjg.frontendmasters.R;
import in.mjg.frontendmasters.common.activities.ContentActivity;
import in.mjg.frontendmasters.common.adapters.CollectionDataSource;
import in.mjg.frontendmasters.common.interfaces.ScreenDataSourceDelegate;
import in.mjg.frontendmasters.common.interfaces.SelectionDelegate;
import in.mjg.frontendmasters.models.Workshop;
import in.mjg.frontendmasters.models.WorkshopSession;
import in.mjg.frontendmasters.screens.courses.CourseActivity;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopGrandePlayerView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopInstructorCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopIntroCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopPrerequisitesCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopScheduleCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopSubtitleCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopSummaryCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopTakeawaysCellView;
import in.mjg.frontendmasters.screens.workshops.views.WorkshopWhatWhenWhereCellView;
import in.mjg.frontendmasters.services.Api;
import in.mjg.frontendmasters.services.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred2.AlwaysCallback;
import org.jdeferred2.DoneCallback;
import org.jdeferred2.FailCallback;
import org.jdeferred2.Promise;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

//----------------------------------------------------------------------------------------------------------------------
//------------------------------------------------- Workshop Activity --------------------------------------------------
//----------------------------------------------------------------------------------------------------------------------

public class WorkshopActivity extends ContentActivity
{
	//----------------------------------------------------------------------------------
	//---------------------------------- Logger ----------------------------------------
	//----------------------------------------------------------------------------------
	
	private static final String TAG = WorkshopActivity.class.getName();
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Button Action Type ----------------------------
	//----------------------------------------------------------------------------------
	
	public enum ButtonActionType
	{
		/**
		 * none is the tag set when the message area has no button; it matches no branch in
		 * handleNoVideoButtonTap, so a tap on it would do nothing.
		 */
		none,
		register,
		unregister,
		showCourse,
		replay
	}
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Media Wrapper View ----------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.mediaWrapperView) protected ViewGroup mediaWrapperView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- No Video Wrapper View -------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.noVideoWrapperView) protected View noVideoWrapperView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- No Video Messaging View -----------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.noVideoLabelView) protected TextView noVideoLabelView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- No Video Button View --------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.noVideoButtonView) protected Button noVideoButtonView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Grande Player View ----------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.playerView) protected WorkshopGrandePlayerView playerView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Content Wrapper View --------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.contentWrapperView) protected ViewGroup contentWrapperView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- List View -------------------------------------
	//----------------------------------------------------------------------------------
	
	@BindView(R.id.listView) protected RecyclerView listView;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Workshop Orientation Listener -----------------
	//----------------------------------------------------------------------------------
	
	public class WorkshopOrientationListener extends OrientationEventListener
	{
		/**
		 * Last portrait or landscape bucket seen. As an int field it starts at 0, which is the
		 * value of SCREEN_ORIENTATION_LANDSCAPE, so the first portrait reading counts as a change
		 * from landscape.
		 */
		public int savedOrientation;
		
		public WorkshopOrientationListener(Context context, int rate)
		{
			super(context, rate);
		}
		
		private boolean isPortrait(int orientation)
		{
			// Readings within 45 degrees of upright count as portrait: 30 or 330 is portrait, 90
			// or 270 is not. The unknown reading of -1, reported when the device lies flat, is
			// below 45 and so also counts as portrait.
			return ((orientation < 45) || (orientation > 315));
		}
		
		@Override
		public void onOrientationChanged(int orientation)
		{
			// The setting is read on every callback and defaults to 1 (rotation on) when absent,
			// so a rotation lock set by the user takes effect without restarting the listener.
			boolean autoRotateIsDisabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
			
			if (autoRotateIsDisabled)
			{
				return;
			}
			
			// Only a crossing between buckets acts; repeated readings in the same bucket reach the
			// final else and return. Example: saved landscape and a reading of 350 make the saved
			// value portrait and reset the request; a second 350 then returns.
			boolean wantsChangeFromLandscape = (isPortrait(orientation) && (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
			
			if (wantsChangeFromLandscape)
			{
				savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

			}
			else if ((!isPortrait(orientation) && (savedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)))
			{
				savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			}
			else
			{
				return;
			}

			// Drops any sensor-locked orientation requested by the fullscreen branch of selected,
			// handing rotation back to the user's setting so that turning the handset can leave
			// fullscreen again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}
	
	/**
	 * Created in onCreate, enabled in onResume and disabled in onPause.
	 */
	private WorkshopOrientationListener orientationListener;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- Boolean ---------------------------------------
	//----------------------------------------------------------------------------------
	
	// True if the player is shown full screen.
	private Boolean isFullscreen;
	
	//----------------------------------------------------------------------------------
	//---------------------------------- String ----------------------------------------
	//----------------------------------------------------------------------------------
	
	// The workshop hash to use for the data request.
	private String workshopHash;
	
	// Remember the last workshop hash so that the screen can show the
	// workshop again when it is opened without a workshopHash extra.
	private static String lastWorkshopHash;
	
	//----------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	// Workshop Data Source
	//---------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	private class WorkshopDataSource extends CollectionDataSource
	{
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Initialization
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		public WorkshopDataSource(RecyclerView listView, ScreenDataSourceDelegate delegate, SelectionDelegate selectionDelegate, String workshopHash)
		{
			// The base constructor receives the list and both delegates; initDataSource passes
			// this activity for both.
			super(listView, delegate, selectionDelegate);
			
			// Assigned before the delayed request is posted, so requestData always sees the hash.
			this.workshopHash = workshopHash;
			
			// Request the data shortly after construction instead of right away.
			
			Runnable runLater = new Runnable()
			{
				@Override public void run()
				{
					requestData();
				}
			};
			
			// The 10 ms delay lets the constructor return and the activity store this object in
			// dataSource before any request or delegate notification runs. If setActive(true)
			// already started a request by then, the isLoading guards turn this call into a no-op
			// for any request still in flight.
			new Handler().postDelayed(runLater, 10);
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Mapping
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		@Override
		public Boolean canShowData()
		{
			// Both values are required. The session feeds no row, but the activity's message area
			// reads its registered flag.
			return ((workshop != null) && (workshopSession != null));
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Model
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		private String workshopHash;
		
		/**
		 * Replaced on each successful workshop response; a failed request leaves the previous
		 * value in place.
		 */
		private Workshop workshop;
		
		/**
		 * Replaced on each successful session response and also by recordWorkshopRegisteration
		 * when patching succeeds.
		 */
		private WorkshopSession workshopSession;
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Model Lifecycle
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		private static final int REQUEST_WORKSHOP = 1;
		
		/**
		 * Keys for the base class's per-request loading, loaded and failed flags, so the two
		 * fetches keep their state apart.
		 */
		private static final int REQUEST_SESSION = 2;
		
		/**
		 * Stores the session and tries to rebuild rows; generateViewModel returns early until the
		 * workshop has also arrived, so the order in which the responses land does not matter.
		 */
		private void processSessionResponse(WorkshopSession newWorkshopSession)
		{
			workshopSession = newWorkshopSession;
			generateViewModel();
		}
		
		private void processWorkshopResponse(Workshop newWorkshop)
		{
			workshop = newWorkshop;
			generateViewModel();
		}
		
		private void requestData()
		{
			// Both fetches start together and may finish in either order.
			requestWorkshop();
			requestSession();
		}
		
		private void requestSession()
		{
			// Do not request new data if we are currently loading data
			if (isLoading(REQUEST_SESSION))
			{
				return;
			}

			// Flags are set before the call, so a second requestSession during the fetch stops at
			// the isLoading guard.
			setLoading(REQUEST_SESSION);
			clearLoaded(REQUEST_SESSION);
			clearFailed(REQUEST_SESSION);
			
			notifyDelegateRequestStarted("session");
			
			// done, fail and always are chained on the returned promise: either done or fail runs,
			// and always runs after it in both cases.
			WorkshopSession.show(workshopHash, null, Api.HTTPCachePolicy.PriorityFresh).
			done(new DoneCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Result
				//----------------------------------------------------------------------------------
				
				public void onDone(Object resultObject)
				{
					clearLoading(REQUEST_SESSION);
					setLoaded(REQUEST_SESSION);
					
					// The result is cast without a check, so the response to this call must carry
					// a WorkshopSession.
					Api.ApiResponse response = (Api.ApiResponse)resultObject;
					
					processSessionResponse((WorkshopSession)response.getResult());
					notifyDelegateDataUpdated("session");
				}
			}).
			fail(new FailCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Error
				//----------------------------------------------------------------------------------
				
				public void onFail(Object errorObject)
				{
					// On failure the previous session stays, so the screen keeps its earlier data;
					// the failed flag is left for the base class to read.
					clearLoading(REQUEST_SESSION);
					setFailed(REQUEST_SESSION);
				}
			}).
			always(new AlwaysCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Resolved
				//----------------------------------------------------------------------------------
				
				public void onAlways(Promise.State state, Object resolved, Object rejected)
				{
					// Ends the request whatever its outcome, pairing with the started
					// notification.
					notifyDelegateRequestResolved("session");
				}
			});
		}
		
		/**
		 * Same flow as requestSession, but for the workshop record and the REQUEST_WORKSHOP flags.
		 */
		private void requestWorkshop()
		{
			// Do not request new data if we are currently loading data
			if (isLoading(REQUEST_WORKSHOP))
			{
				return;
			}

			setLoading(REQUEST_WORKSHOP);
			clearLoaded(REQUEST_WORKSHOP);
			clearFailed(REQUEST_WORKSHOP);
			
			notifyDelegateRequestStarted("workshop");
			
			Workshop.show(workshopHash, null, Api.HTTPCachePolicy.PriorityFresh).
			done(new DoneCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Result
				//----------------------------------------------------------------------------------
				
				public void onDone(Object resultObject)
				{
					clearLoading(REQUEST_WORKSHOP);
					setLoaded(REQUEST_WORKSHOP);
					
					Api.ApiResponse response = (Api.ApiResponse)resultObject;
					
					// Cast to Workshop; rows are rebuilt only if the session is already present.
					processWorkshopResponse((Workshop)response.getResult());
					notifyDelegateDataUpdated("workshop");
				}
			}).
			fail(new FailCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Error
				//----------------------------------------------------------------------------------
				
				public void onFail(Object errorObject)
				{
					clearLoading(REQUEST_WORKSHOP);
					setFailed(REQUEST_WORKSHOP);
				}
			}).
			always(new AlwaysCallback()
			{
				//----------------------------------------------------------------------------------
				//----------------------------------------------------------------------------------
				// Resolved
				//----------------------------------------------------------------------------------
				
				public void onAlways(Promise.State state, Object resolved, Object rejected)
				{
					notifyDelegateRequestResolved("workshop");
				}
			});
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Workshop
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		public Workshop getWorkshop()
		{
			// Null until the first successful workshop response. The activity reads it only after
			// canShowData passes, or from the button that updateNoVideoUi shows after that check.
			return workshop;
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Session
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		public WorkshopSession getWorkshopSession()
		{
			return workshopSession;
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// ViewModel
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		@Override
		public void generateViewModel()
		{
			// Do not build the view model until all of the data for the view has loaded
			if (canShowData() == false)
			{
				// Example: the workshop arrives first and this returns; when the session arrives
				// both fields are set and the rows are built.
				return;
			}
			
			// Do not generate a view model if not attached to a context
			if (getContext() == null)
			{
				return;
			}
			
			// A fresh list replaces the previous sections each time, so a rebuild after a refresh
			// does not duplicate rows. The section keeps a reference to rows, so rows added after
			// it is put in the section still show up.
			sections = new ArrayList<>();
			final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			
			sections.add(new HashMap<String, Object>()
			{
				{
					put("rows", rows);
				}
			});
			
			// Each row names its cell view class under type and carries the workshop; the order of
			// the adds is the order on screen.
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopIntroCellView.class);
					put("workshop", workshop);
				}
			});
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopTakeawaysCellView.class);
					put("workshop", workshop);
				}
			});
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopInstructorCellView.class);
					put("workshop", workshop);
				}
			});
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopSubtitleCellView.class);
					put("workshop", workshop);
				}
			});
			
			// Summary is the only optional row, so the list has seven rows when this check fails
			// and eight when it passes.
			if (WorkshopSummaryCellView.canShowData(workshop))
			{
				rows.add(new HashMap<String, Object>()
				{
					{
						put("type", WorkshopSummaryCellView.class);
						put("workshop", workshop);
					}
				});
			}
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopScheduleCellView.class);
					put("workshop", workshop);
				}
			});
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopPrerequisitesCellView.class);
					put("workshop", workshop);
				}
			});
			
			rows.add(new HashMap<String, Object>()
			{
				{
					put("type", WorkshopWhatWhenWhereCellView.class);
					put("workshop", workshop);
				}
			});
			
			// Base processing runs only once sections is complete, and the adapter is notified
			// after that.
			super.generateViewModel();
			
			// Update the UI
			adapter.notifyDataSetChanged();
			
			// Every rebuild, including timed refreshes during a stream, returns the list to the
			// top.
			listView.scrollToPosition(0);
		}
		
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		// Analytics Event
		//----------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------
		
		public void recordWorkshopRegisteration(final String workshopHash, final Boolean registered)
		{
			// Event payload holding the hash and the new registration state.
			JSONObject workshopRegisterationEvent = new JSONObject()
			{
				{
					put("workshopHash", workshopHash);
					put("registered", registered);
				}
			};
			
			Event.getInstance().pushWorkshopRegisteration(workshopRegisterationEvent);
			// The event is queued, then an upload is asked for at once.
			Event.getInstance().upload();
			
			// Patch the local session and notify the delegate so that the UI updates.
			
			WorkshopSession patchedSession = WorkshopSession.patch(workshopHash, registered);
			
			// If patch returns null the old session stays, but the delegate is still told that the
			// session changed.
			if (patchedSession != null)
			{
				workshopSession = patchedSession;
			}
			
			notifyDelegateDataUpdated("session");
		}
	}
	
	//----------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------
	// Workshop Activity
	//---------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Initialization
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	public WorkshopActivity()
	{
		super();
		
		// Set in the constructor, so the layout id is in place before onCreate runs.
		this.activityLayout = R.layout.activity_workshop;
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Data Source
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	private WorkshopDataSource getDataSource()
	{
		// Unchecked cast. dataSource is only ever assigned a WorkshopDataSource here, and it is
		// null until initDataSource runs.
		return (WorkshopDataSource)dataSource;
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// System UI
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@SuppressLint("InlinedApi")
	private void updateSystemUi()
	{
		int uiOptions;
		
		// In fullscreen the bars are hidden, and sticky immersive mode lets a swipe show them
		// briefly without clearing the flags. The LAYOUT flags keep the content laid out as if the
		// bars were hidden, so the player is not resized when they appear.
		if (isFullscreen)
		{
			uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
			View.SYSTEM_UI_FLAG_FULLSCREEN |
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
			View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		else
		{
			// VISIBLE is zero, which clears every flag set above.
			uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
		}
		
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// No Video View
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@OnClick(R.id.noVideoButtonView)
	public void handleNoVideoButtonTap(Button buttonView)
	{
		// Every action branch dereferences the workshop; the button only becomes visible in
		// updateNoVideoUi, which runs after canShowData passes.
		Workshop workshop = getDataSource().getWorkshop();
		
		// The tag is the ButtonActionType set by updateNoVideoUi. An enum's toString is its name,
		// so comparing with name() matches. Register and unregister record the change and patch
		// the session in place.
		if (buttonView.getTag().toString().equals(ButtonActionType.register.name()))
		{
			getDataSource().recordWorkshopRegisteration(workshop.getHash(), true);
		}
		else if (buttonView.getTag().toString().equals(ButtonActionType.unregister.name()))
		{
			getDataSource().recordWorkshopRegisteration(workshop.getHash(), false);
		}
		else if (buttonView.getTag().toString().equals(ButtonActionType.showCourse.name()))
		{
			// Show course does nothing when the course hash is absent.
			if (workshop.getCourseHash() != null)
			{
				Intent activityIntent = new Intent(this, CourseActivity.class);
				
				activityIntent.putExtra("courseHash", workshop.getCourseHash());
				
				startActivity(activityIntent);
			}
		}
		else if (buttonView.getTag().toString().equals(ButtonActionType.replay.name()))
		{
			// Replay opens the workshop's web page, built from its slug, in whatever app handles
			// the view intent.
			Uri workshopWebUri = Uri.parse("https://www.frontendmasters.com/workshops/"+workshop.getSlug());
			Intent urlOpenIntent = new Intent(Intent.ACTION_VIEW, workshopWebUri);
			startActivity(urlOpenIntent);
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Initialize UI
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@Override protected void initDataSource()
	{
		// Called from onCreate and again on a retry tap. Each call replaces the data source with a
		// new one, which fetches from scratch after its 10 ms delay.
		dataSource = new WorkshopDataSource(listView, this, this, workshopHash);
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Configuration
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// We only need to react manually to rotation on handsets.
		Boolean shouldRotateManually = ! getResources().getBoolean(R.bool.isTablet);
		
		Boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// On handsets fullscreen follows the orientation, so landscape means fullscreen and
		// portrait means normal. Tablets keep the flag, which only the fullscreen button flips.
		// Example: a handset turned to landscape sets isFullscreen true, and updateOrientation
		// then hides the bars and gives the player the whole panel.
		if (shouldRotateManually)
		{
			isFullscreen = isLandscape;
		}
		
		updateOrientation();
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Lifecycle
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Views are used further down, so they must be bound by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras() != null)
		{
			// A Bundle without this key yields null here, and that null also replaces
			// lastWorkshopHash.
			workshopHash = getIntent().getExtras().getString("workshopHash");
			
			lastWorkshopHash = workshopHash;
		}
		else
		{
			// Without extras the screen falls back to the hash that the static field shares across
			// all instances.
			workshopHash = lastWorkshopHash;
		}
		
		Boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// Only default the view to full screen on handsets in landscape
		Boolean isHandset = ! getResources().getBoolean(R.bool.isTablet);
		
		// Same rule as onConfigurationChanged: only a handset in landscape starts in fullscreen.
		isFullscreen = (isHandset && isLandscape);
		
		orientationListener = new WorkshopOrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		
		// This activity is the selection delegate for the player view!
		playerView.setSelectionDelegate(this);
		
		// Runs after workshopHash is resolved, because the data source copies it when it is built.
		initDataSource();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Only a finishing activity releases the player; recreating the activity leaves it alone.
		if (isFinishing()) 
		{
			playerView.onDestroy();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Below API 24 the player follows resume and pause. From API 24 a paused activity can
		// still be visible in multi-window mode, so onStart and onStop handle that case instead.
		if (Util.SDK_INT <= 23) 
		{
			 playerView.onStop();
			
			// Clearing active makes any pending stream refresh skip its fetch.
			setActive(false);
		}
		
		// Sensor listening stops in the background whatever the API level.
		orientationListener.disable();
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (Util.SDK_INT <= 23) 
		{
			 playerView.onStart();
			
			// Bars and layout are applied again when the screen comes back.
			updateOrientation();
			
			// setActive(true) also starts both fetches again.
			setActive(true);
		}
		
		orientationListener.enable();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	
		// API 24 and later path, mirroring onResume.
		if (Util.SDK_INT > 23)
		{
			playerView.onStart();
			
			updateOrientation();
			
			setActive(true);
		}
	}
	
	@Override
	public void onStop()
	{ 
		super.onStop();
		
		if (Util.SDK_INT > 23) 
		{
			playerView.onStop();
			
			setActive(false);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	
		// Applies the flags for the current isFullscreen value again each time window focus
		// changes.
		updateSystemUi();
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Selected
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@Override
	public void selected(String action, String target, Object value)
	{
		// Retry rebuilds the data source. The action strings differ between branches: retry
		// expects tap while fullscreen expects tapped. value must be non-null for these
		// comparisons.
		if (action.equals("tap") && target.equals("button") && value.equals("retry"))
		{
			initDataSource();
		}
		else if (action.equals("tapped") && target.equals("button") && value.equals("fullscreen"))
		{         
			Boolean isHandset = ! getResources().getBoolean(R.bool.isTablet);	
			
			if (isHandset)
			{
				// On a handset the flag is not flipped here. Asking for a sensor orientation
				// rotates the screen, and onConfigurationChanged then sets isFullscreen from the
				// new orientation. Example: not fullscreen leads to SENSOR_LANDSCAPE, then
				// landscape, then isFullscreen true. The orientation listener resets the request
				// to USER when the device is turned.
				setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else
			{
				// Tablets do not rotate for fullscreen; the flag flips and the layout is redone in
				// place.
				isFullscreen = ! isFullscreen;     

				updateOrientation();   
			}
		}
		else if (action.equals("close"))
		{
			finish();
		}
		else
		{
			// Any other selection, including those from the player view, is only logged.
			Log.i(TAG, action+" "+target+" "+value);
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Set Active
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	private Handler refreshHandler = new Handler();
	
	/**
	 * Read by the stream refresh runnable; the lifecycle methods set it true on start or resume
	 * and false on stop or pause.
	 */
	private boolean active = false;
	
	public void setActive(boolean activeIn)
	{
		active = activeIn;
		
		if (active)
		{
			// The null check covers calls made before initDataSource has run.
			if (getDataSource() != null)
			{
				getDataSource().requestData();
			}
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Update Main Layout
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	protected void updateMainLayout()
	{
		// contentPanelView from the base activity must be a LinearLayout, since every branch below
		// casts it. The player gets the flag before the weights change.
		playerView.setFullscreen(isFullscreen);
	
		int deviceOrientation = getResources().getConfiguration().orientation;
		Boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		Boolean isLandscape = (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// if the player is fullscreen, have it take up the whole screen.
		if (isFullscreen)
		{
			// Setting the weight sum to the media wrapper's own weight gives it a share of weight
			// over sum, which is 1, so it fills the whole panel. Example: after a portrait layout
			// the media weight is 4, so the sum becomes 4. The weight used is whatever the last
			// non-fullscreen layout or the layout file left.
			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)mediaWrapperView.getLayoutParams();
			((LinearLayout)this.contentPanelView).setWeightSum(contentParams.weight);
		}
		else
		{
			((LinearLayout)this.contentPanelView).setWeightSum(10);
			
			// Weights below share a sum of 10. A tablet in landscape puts media and list side by
			// side at 6:4. Everything else stacks them at 4:6; for example, a 1000 px tall panel
			// gives the media 400 px and the list 600 px.
			if (isTablet && isLandscape)
			{
				((LinearLayout)this.contentPanelView).setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout.LayoutParams screenParams = (LinearLayout.LayoutParams)mediaWrapperView.getLayoutParams();
				
				// Width 0 with a weight lets the horizontal layout split the width by weight
				// alone.
				screenParams.width = 0;
				screenParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				screenParams.weight = 6;
				
				mediaWrapperView.setLayoutParams(screenParams);
				
				LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentWrapperView.getLayoutParams();
				
				contentParams.width = 0;
				contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				contentParams.weight = 4;
				
				// Save the parameters against the content view
				contentWrapperView.setLayoutParams(contentParams);
			}
			else
			{
				((LinearLayout)this.contentPanelView).setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams screenParams = (LinearLayout.LayoutParams)mediaWrapperView.getLayoutParams();
				
				screenParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Height 0 does the same for the vertical stack.
				screenParams.height = 0;
				screenParams.weight = 4;
				
				mediaWrapperView.setLayoutParams(screenParams);
				
				LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentWrapperView.getLayoutParams();
				
				contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				contentParams.height = 0;
				contentParams.weight = 6;
				
				// Save the parameters against the content view
				contentWrapperView.setLayoutParams(contentParams);
			}
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Update the Main UI Now
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	@Override
	protected void updateMainUiDebounced()
	{
		// Base handling runs first; the rest needs both the workshop and the session.
		super.updateMainUiDebounced();
		
		if ( ! dataSource.canShowData())
		{
			return;
		}
		
		Workshop workshop = getDataSource().getWorkshop();
		
		// Only live streams with a positive interval refresh. The interval goes to postDelayed, so
		// it is in milliseconds; each update while streaming replaces the pending refresh.
		if ((workshop.isStreamingNow() == true) && (workshop.getRefreshInterval() > 0l))
		{
			final Long refreshInterval = workshop.getRefreshInterval();
			
			// Clearing all pending messages keeps at most one refresh queued, and each update
			// pushes the next refresh out by a full interval.
			refreshHandler.removeCallbacksAndMessages(null);
			refreshHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked when the refresh fires, so one that comes due after onStop or
					// onPause fetches nothing.
					if (active)
					{
						getDataSource().requestData();
					}
				}
			}, refreshInterval);
		}
		
		// A one-column grid manager and a new animator are set on every update.
		GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
		
		listView.setLayoutManager(layoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		
		// Streaming now shows the player; any other state shows the message area.
		if (workshop.isStreamingNow())
		{
			noVideoWrapperView.setVisibility(View.GONE);
			playerView.setVisibility(View.VISIBLE);
			
			updateVideoUi();
		}
		else
		{
			noVideoWrapperView.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.GONE);
			
			updateNoVideoUi();
		}
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Update No Video Playback UI
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	public void updateNoVideoUi()
	{
		// Hidden here and again before the text check, so the button only shows when a branch
		// below has set its text.
		noVideoButtonView.setVisibility(View.GONE);
		
		Workshop workshop = getDataSource().getWorkshop();
		WorkshopSession workshopSession = getDataSource().getWorkshopSession();
		
		String messageText = "";
		String buttonText = "";
		ButtonActionType buttonAction = ButtonActionType.none;
		
		// Seconds since the epoch. Start dates are compared in seconds and multiplied by 1000 only
		// for formatting.
		Long now = System.currentTimeMillis() / 1000;
		
		// Branches are tried in order and the first match wins; Long.MAX_VALUE marks a workshop
		// without a date. Example: a start tomorrow with registration gives the unregister button;
		// a past start with a course hash gives show course, even if a replay exists.
		if (workshop.getStartDate() == Long.MAX_VALUE)
		{
			messageText = "Check back for workshop dates soon.".toUpperCase();
		}
		else if ((workshop.getStartDate() > now) && (workshopSession.getRegistered() == true))
		{
			messageText = "You're Registered to Attend Online!".toUpperCase();
			
			buttonAction = ButtonActionType.unregister;
			buttonText = "Cancel My Online RSVP";
		}
		else if ((workshop.getStartDate() > now) && (workshopSession.getRegistered() == false))
		{
			// The pattern prints the full month name, the day without padding and a four-digit
			// year, in Joda's default time zone.
			long workshopStartMillis = workshop.getStartDate() * 1000l;
			
			DateTimeFormatter formatter = DateTimeFormat.forPattern("MMMM d, yyyy");
			
			String workshopStartDateText = formatter.print(workshopStartMillis);
			
			messageText = "Check back for live stream on\n"+workshopStartDateText+".";
			
			buttonAction = ButtonActionType.register;
			buttonText = "RSVP to Attend Online";
		}
		else if (workshop.getCourseHash() != null)
		{
			messageText = "This workshop has been converted to a course.".toUpperCase();
			
			buttonAction = ButtonActionType.showCourse;
			buttonText = "Show Course";
		}
		else if (workshop.getPlayerState() == Workshop.PlayerState.ended)
		{
			// Ended and replay are only reached once the start date has passed and there is no
			// course hash.
			messageText = "This workshop has ended. Check back soon for replay.";
		}
		else if (workshop.getPlayerState() == Workshop.PlayerState.replay)
		{
			messageText = "This workshop has ended. Watch replay on the web?".toUpperCase();
			
			buttonAction = ButtonActionType.replay;
			buttonText = "Watch";
		}
		else if (StringUtils.isEmpty(workshop.getVideoUrl()))
		{
			// If no branch matches (a past start, no course, neither ended nor replay, and a video
			// URL present), the message and button stay empty and the tag is none.
			messageText = "This workshop doesn't have a video stream yet.".toUpperCase();
		}
		
		// Cleared first, so an empty message leaves no earlier text behind.
		noVideoLabelView.setText(null);
		
		if (StringUtils.isNotEmpty(messageText))
		{
			noVideoLabelView.setText(messageText);
		}
		
		noVideoButtonView.setVisibility(View.GONE);
		
		if (StringUtils.isNotEmpty(buttonText))
		{
			noVideoButtonView.setText(buttonText);
			noVideoButtonView.setVisibility(View.VISIBLE);
		}
		
		// The tag is set even for none; handleNoVideoButtonTap reads it back.
		noVideoButtonView.setTag(buttonAction);
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Update Orientation
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	protected void updateOrientation()
	{
		// System bars first, then weights. Both read isFullscreen, so callers set the flag before
		// calling this.
		updateSystemUi();
		updateMainLayout();
	}
	
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	// Update Video Playback UI
	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	
	public void updateVideoUi()
	{
		Workshop workshop = getDataSource().getWorkshop();
		
		// Called on every update while streaming, so the player gets the current workshop each
		// time.
		playerView.play(workshop, null);
	}	
}
