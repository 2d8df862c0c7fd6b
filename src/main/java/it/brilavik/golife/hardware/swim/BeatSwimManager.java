/*
 * Drives a swim-tracking device through a command-and-reply exchange. Raw packets arrive as static
 * "decode" actions and are decoded by WaveUtil.nextGO into a shared SwimInfo. The resulting status
 * codes go out on a static subject. Each Task sends one ControlUtil command from a background
 * thread and resolves its Single on the next status 1 or 2. Public flows therefore chain tasks,
 * starting each one only from the previous one's completion. start must run first, since without
 * the action listener no status is ever published and tasks never resolve.
 */
package it.brilavik.golife.hardware.swim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.swimjar.ControlUtil;
import com.example.swimjar.ExerciseTimeMode;
import com.example.swimjar.FWUtil;
import com.example.swimjar.SwimInfo;
import com.example.swimjar.TimeModeHeader;
import com.example.swimjar.TimeModeMessage;
import com.example.swimjar.UserInfo;
import com.example.swimjar.Util;
import com.example.swimjar.WaveUtil;

import database.DayData;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.DateTimeManager;

public class BeatSwimManager {

	private static final String TAG = "BeatSwimManager";


	private Context context;
	/**
	 * True from the moment an announcement packet starts a UDID query until that query completes,
	 * a disconnect arrives or stop runs; it is read and written under synchronized(this), so two
	 * announcement packets cannot both start a query.
	 */
	private boolean deviceConnectionInProgress = false;
	/**
	 * UDID of the identified device, set after the getUDID task finishes and cleared on
	 * disconnect; while it is non-null, further announcement packets start no new query.
	 */
	private String connectedDeviceIdentifier;

	HeadsetPlugReceiver headsetPlugReceiver = null;

	/**
	 * Status codes from WaveUtil.nextGO and from overtime actions; static, so every Task of any
	 * manager instance listens to the same stream, and statuses carry no command identity.
	 */
	protected final static PublishSubject<Integer> reciverStatusSubject = PublishSubject.create();
	/**
	 * Buffers up to 200 statuses for slow subscribers and drops the oldest on overflow, with a
	 * no-op overflow callback, so a burst of packets does not end the stream with a backpressure
	 * error.
	 */
	protected final static Observable<Integer> reciverStatusObservable = reciverStatusSubject.asObservable()
			.onBackpressureBuffer(200, () -> { }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
			.doOnSubscribe(() -> Timber.d("RCV subscribed"))
			.doOnUnsubscribe(() -> Timber.d("RCV unsubscribed"))
			.doOnError(e -> Timber.e("Error RCV:  %s", e.getMessage()));

	/**
	 * Also stores the context in WaveUtil's static field, so WaveUtil sees the context of the most
	 * recently constructed manager.
	 */
	public BeatSwimManager(Context cntxt) {
		context = cntxt;
		info = new SwimInfo();
		WaveUtil.context = context;
	}

	private Subscription actionListener;
	/**
	 * Static inbox fed by sendAction; a PublishSubject keeps no history, so actions sent before
	 * start subscribes are not delivered.
	 */
	private final static PublishSubject<Action> actions = PublishSubject.create();

	/**
	 * Callable from any thread; the action is handled later on the listener's own thread.
	 */
	public static void sendAction(Action action) {
		actions.onNext(action);
	}

	/**
	 * Immutable message for the listener: name selects the branch, attachment carries a raw packet
	 * for "decode", and code carries an integer.
	 */
	public static class Action {
		private final String name;
		private final byte[] attachment;
		private final int code;

		public Action(String name) {
			this.name = name;
			this.attachment = null;
			code = 0;
		}

		public Action(String name, byte[] attachment) {
			this.name = name;
			this.attachment = attachment;
			code = 0;
		}

		public Action(String name, int code) {
			this.name = name;
			this.attachment = null;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public byte[] getAttachment() {
			return attachment;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * A second call while the listener exists does nothing, so the receiver is registered only
	 * once. Actions move to a new thread with a buffer of 10000, so callers of sendAction do not
	 * wait for packet decoding.
	 */
	public void start() {

		if (actionListener != null) return;

		actionListener = actions
				.observeOn(Schedulers.newThread())
				.onBackpressureBuffer(10000)
				.subscribe(action -> {
					if (action.getName().equals("decode")) {
						// A "decode" action must carry a non-null attachment, since its length is
						// read below.
						byte[] packet = action.getAttachment();
						// The per-byte hex text is used only for logging and for the announcement
						// comparison.
						String packetString = "";
						for (int i = 0; i<packet.length; i++) {
							packetString += Util.ToTHex(packet[i]);
						}
						Timber.d("Packet: %s ", packetString);
						// this packet announces a device that has just been connected
						if (packetString.equals("5a03910091")) {
							// Inside this lambda, this is the manager, so the check-and-set holds
							// the manager's lock while the connect call runs outside it. Only the
							// packet that flips the flag starts a UDID query.
							boolean connectionInProgress = false;
							synchronized (this) {
								if (!deviceConnectionInProgress && connectedDeviceIdentifier == null) {
									deviceConnectionInProgress = true;
									connectionInProgress = true;
								}
							}
							if (connectionInProgress) {
								onDeviceConnected();
							}
						}
						// Every packet, the announcement included, is still decoded into info, and
						// nextGO's return value becomes the status that pending Tasks wait on.
						int status = WaveUtil.nextGO(info, packet);
						reciverStatusSubject.onNext(status);
					}
					else if (action.getName().equals("overtime")) {
						int code = action.getCode();
						// An overtime action is published as status 2, which resolves any pending
						// Task as failed.
						int status = 2;
						reciverStatusSubject.onNext(status);
						Timber.d("Overtime?");
					}
					else if (action.getName().equals("disconnected")) {
						synchronized (this) {
							deviceConnectionInProgress = false;
						}
						// The flag is cleared at once, while the identifier and info are reset
						// later on the main thread.
						new Handler(Looper.getMainLooper()).post(this::onDeviceDisconnected);
					}
				}, e -> Timber.e(Log.getStackTraceString(e)));

		registerHeadsetPlugReceiver();
		Timber.d("Swim manager started");
	}

	/**
	 * Both listener and receiver fields are nulled, so a later start subscribes and registers
	 * again.
	 */
	public void stop() {
		if (actionListener != null) {
			actionListener.unsubscribe();
			actionListener = null;
		}

		if (headsetPlugReceiver != null) {
			context.unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}

		Intent stop = new Intent(context, CommunicationService.class);
		context.stopService(stop);

		synchronized (this) {
			deviceConnectionInProgress = false;
		}
		Timber.d("Swim manager stopped");
	}

	private void registerHeadsetPlugReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
		headsetPlugReceiver = new HeadsetPlugReceiver();
		// On API 33 and above, the overload that takes an export flag is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(headsetPlugReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(headsetPlugReceiver, intentFilter);
		}
	}


	/**
	 * Called from the listener thread but posts to the main looper, so the getUDID task (command
	 * 12) is started from there. On completion it clears the flag and copies the UDID that
	 * decoding stored in info. Only a non-null UDID is reported, so a null leaves the next
	 * announcement packet free to query again.
	 */
	private void onDeviceConnected() {
		Timber.i("Connected");
		new Handler(Looper.getMainLooper()).post(() -> {
			Task task = new Task(context, new HashMap<>(), 12);
			task.executeTask().getTaskCompletionState().subscribe(
					task1 -> {
						synchronized (this) {
							deviceConnectionInProgress = false;
						}
						Timber.d("getUDID finished: %s ", info.getUdid());
						connectedDeviceIdentifier = info.getUdid();
						if (connectedDeviceIdentifier != null) {
							GHardwareManager.instance().onBeatSwimDeviceDetected(connectedDeviceIdentifier);
						}
					},
					e -> Timber.e(Log.getStackTraceString(e)));
		});
	}

	/**
	 * Runs on the main thread; the loss is reported only for an identified device, then the
	 * identifier is dropped and info is replaced by an empty SwimInfo.
	 */
	private void onDeviceDisconnected() {
		if (connectedDeviceIdentifier != null) {
			GHardwareManager.instance().onBeatSwimDeviceDisconnected(connectedDeviceIdentifier);
		}
		connectedDeviceIdentifier = null;
		info = new SwimInfo();
	}

	/**
	 * Runs commands 13, 5, 6, 3, 2 and 7 in that order, each started only after the previous
	 * status arrives, because a Task cannot tell whose reply a status is. The first failure posts
	 * false on the main thread and ends the chain; otherwise the callback gets the goal step's
	 * result.
	 */
	public void unlockAndTransmitUserProfile(Action1<Boolean> callback) {
		Timber.d("Starting init");
		Task dev = new Task(context, new HashMap<>(), 13);

		dev.executeTask().getTaskCompletionState().subscribe(
				(Task task) -> {
					if (!task.successful) {
						new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
						return;
					}
					Task email = new Task(context, prepareEmailMap(), 5);
					email.executeTask().getTaskCompletionState().subscribe(task12 -> {
						if (!task12.successful) {
							new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
							return;
						}
						Task username = new Task(context, prepareUsernameMap(), 6);
						username.executeTask().getTaskCompletionState().subscribe(task11 -> {
							if (!task11.successful) {
								new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
								return;
							}
							Task initTask = new Task(context, prepareRegistrationData(), 3);
							initTask.executeTask().getTaskCompletionState().subscribe(task1 -> {
								if (!task1.successful) {
									new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
									return;
								}
								Task settings = new Task(context, new HashMap<String, String>(), 2);
								settings.executeTask().getTaskCompletionState().subscribe(task13 -> {
									if (!task13.successful) {
										new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
										return;
									}
									Task settingsGoalTask = new Task(context, prepareGoalMap(), 7);
									settingsGoalTask.executeTask().getTaskCompletionState().subscribe(task14 -> {
												new Handler(Looper.getMainLooper()).post( ()-> callback.call(task14.successful) );
											}
									);
								});
							});
						});
					});
				}
		);
	}

	/**
	 * Runs registration data (3), then command 2, then the goal (7), posting the outcome to
	 * callback on the main thread.
	 */
	public void saveUserProfileAndSettings(Action1<Boolean> callback) {
		Task initTask = new Task(context, prepareRegistrationData(), 3);
		initTask.executeTask().getTaskCompletionState().subscribe(task -> {
			if (!task.successful) {
				new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
				return;
			}
			Task settings = new Task(context, new HashMap<String, String>(), 2);
			settings.executeTask().getTaskCompletionState().subscribe(task1 -> {
				if (!task1.successful) {
					new Handler(Looper.getMainLooper()).post( ()-> callback.call(false) );
					return;
				}
				Task settingsGoalTask = new Task(context, prepareGoalMap(), 7);
				settingsGoalTask.executeTask().getTaskCompletionState().subscribe(task2 -> {
							new Handler(Looper.getMainLooper()).post( ()-> callback.call(task2.successful) );
						}
				);
			});
		}, e -> { Timber.e(Log.getStackTraceString(e)); });
	}

	/**
	 * Maps device style codes 1 to 4 to DayData styles; any other index, 0 included, yields
	 * SwimmingStyleUnknown. Example: 3 gives SwimmingFrog.
	 */
	public DayData.DataDaySwimmingStyle styleFromIndex(int index) {
		DayData.DataDaySwimmingStyle style = DayData.DataDaySwimmingStyle.SwimmingStyleUnknown;
		switch (index) {
			case 0x01:
				style = DayData.DataDaySwimmingStyle.SwimmingFreeStyle;
				break;
			case 0x02:
				style = DayData.DataDaySwimmingStyle.SwimmingBackstroke;
				break;
			case 0x03:
				style = DayData.DataDaySwimmingStyle.SwimmingFrog;
				break;
			case 0x04:
				style = DayData.DataDaySwimmingStyle.SwimmingButterfly;
				break;
		}
		return style;
	}

	/**
	 * Unboxes an Integer, with null read as 0.
	 */
	private int zeroOrValue(Integer value) {
		if (value == null) {
			return 0;
		} else {
			return value.intValue();
		}
	}

	/**
	 * Saves profile and settings, runs command 2, downloads exercise records (8) and timer records
	 * (9) into info, writes them into DayData, then runs command 13. After the first step, results
	 * reach callback on the thread that resolved the task, not the main thread.
	 */
	public void synchronizeData(Action1<Boolean> callback) {
		saveUserProfileAndSettings(value -> {
			if (!value) {
				callback.call(false);
			} else {
				Task getv = new Task(context, new HashMap<String, String>(), 2);
				getv.executeTask().getTaskCompletionState().subscribe(task -> {
					if (!task.successful) {
						callback.call(false);
					} else {
						Task execEx = new Task(context, new HashMap<String, String>(), 8);
						execEx.executeTask().getTaskCompletionState().subscribe(task1 -> {

							if (!task1.successful) {
								callback.call(false);
							} else {
								Task execTm = new Task(context, new HashMap<String, String>(), 9);
								execTm.executeTask().getTaskCompletionState().subscribe(task12 -> {
									if (!task12.successful) {
										callback.call(false);
										return;
									}
									// A failure while writing records reports false, and command
									// 13 is reached only after every record has been written.
									try {
										// Each exercise record is added to the day of its own
										// creation date.
										for (ExerciseTimeMode mode: info.getExerciseTimeModeRecordList()) {
											DayData dd = DayData.openDay(mode.getCreateDate(), GoLifeApplication.instance().getApplicationContext(),
													true);
											dd.addBeatSwimStrokes(mode.getStrokeCount(),
													mode.getCaloriesBurned(),
													mode.getExercsiseTime(),
													styleFromIndex(mode.getStyle()));

											Timber.d("Ex item: %s, swim? %s, strokes: %s, style: %s, duration: %s, burned %s KCal",
													mode.getCreateDate(), mode.getDataType(), mode.getStrokeCount(), mode.getStyle(),  mode.getExercsiseTime(), mode.getCaloriesBurned());
										}
										// Timer data is two flat lists: one header per session,
										// and all sessions' lap messages back to back.
										// currentOffset indexes the current header's first
										// message. Example: headers with 3 and 2 pools read
										// messages 0 to 2, then 3 to 4.
										int currentOffset = 0;
										for (TimeModeHeader header: info.getTimerModeRecordOneList()) {
											DayData dd = DayData.openDay(header.getCreateDate(), GoLifeApplication.instance().getApplicationContext(),
													true);
											DayData.DataDaySwimmingStyle dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingStyleUnknown;
											// Type bit 0 marks swim mode and bit 1 a track workout
											// instead of chrono. Example: type 3 gives swim mode
											// and track; type 0 gives neither.
											int sportsType = header.getType()&0x01;
											boolean swimMode = (sportsType == 1);
											DayData.DataDayWorkoutType workoutType = DayData.DataDayWorkoutType.WorkoutTypeChrono;
											if ((header.getType()&0x02) == 0x02) {
												workoutType = DayData.DataDayWorkoutType.WorkoutTypeTrack;
											}

											Timber.d("Tm header: %s, count: %s, order: %s, pools: %s of %s, cals: %s, classType: %s",
													header.getCreateDate(), header.getHeaderCount(), header.getHeaderOrder(), header.getTotalPoolNum(),
													header.getPoolLength(), header.getCaloriesBurnedPerSession(), header.getType());

											ArrayList<DayData.BeatSwimLap> laps = new ArrayList<>();

											// Stroke totals per style, keyed by the style's string
											// name.
											Map<String, Integer> stylesAggregated = new HashMap<>();
											// Lap counts for style codes 1 to 4 in slots 0 to 3,
											// used to pick the session's dominant style.
											int[] stylesProbing = new int[5];
											int styleIndex = 0;
											long overallDuration = 0;
											int overallLaps = 0;
											int overallStrokes = 0;
											int overallCalories = 0;

											// Reads getTotalPoolNum messages from the offset; if
											// fewer remain, get throws and the catch reports
											// false.
											for (int index = 0; index<header.getTotalPoolNum(); index++) {
												TimeModeMessage message = info.getTimerModeRecordTwoList().get(currentOffset + index);
												styleIndex = message.getIntervalSwimStyle();
												DayData.DataDaySwimmingStyle style = styleFromIndex(styleIndex);
												String styleKey = DayData.stringFromSwimmingStyle(style);
												Integer aggregated = stylesAggregated.get(styleKey);
												if (aggregated == null) {
													aggregated = new Integer(message.getIntervalStrokeCount());
												} else {
													int temp = aggregated.intValue();
													temp += message.getIntervalStrokeCount();
													aggregated = new Integer(temp);
												}
												stylesAggregated.put(styleKey, aggregated);

												overallStrokes += message.getIntervalStrokeCount();
												overallCalories += message.getCaloriesPerLap();
												overallDuration += message.getIntervalTimer();
												// Each lap copies the message's order, style,
												// calories, strokes and duration.
												DayData.BeatSwimLap lapBuilder = dd.newLap().setStyle(style).setLap(message.getBodyOrder()).
														setCalories(message.getCaloriesPerLap()).setStrokes(message.getIntervalStrokeCount()).setDuration(message.getIntervalTimer());
												laps.add(lapBuilder);
												switch (styleIndex) {
													case 0x01:
														stylesProbing[0] += 1;
														break;
													case 0x02:
														stylesProbing[1] += 1;
														break;
													case 0x03:
														stylesProbing[2] += 1;
														break;
													case 0x04:
														stylesProbing[3] += 1;
														break;
												}
												Timber.d("Tm Message: %s, cals: %s, style: %s, duration: %s, strokes: %s",
														message.getBodyOrder(), message.getCaloriesPerLap(), message.getIntervalSwimStyle(), message.getIntervalTimer(),
														message.getIntervalStrokeCount());
												overallLaps++;
											}
											// A style wins only with strictly more laps than each
											// of the others. Without a winner, more than two
											// styles present gives medley; otherwise the session
											// stays unknown. Example: counts 2,2,1,0 give medley;
											// 2,2,0,0 give unknown.
											if (stylesProbing[0] >  stylesProbing[1] && stylesProbing[0] >  stylesProbing[2] && stylesProbing[0] >  stylesProbing[3]) {
												dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingFreeStyle;
											} else if (stylesProbing[1] >  stylesProbing[0] && stylesProbing[1] >  stylesProbing[2] && stylesProbing[1] >  stylesProbing[3]) {
												dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingBackstroke;
											} else if (stylesProbing[2] >  stylesProbing[0] && stylesProbing[2] >  stylesProbing[1] && stylesProbing[2] >  stylesProbing[3]) {
												dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingFrog;
											} else if (stylesProbing[3] >  stylesProbing[0] && stylesProbing[3] >  stylesProbing[1] && stylesProbing[3] >  stylesProbing[2]) {
												dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingButterfly;
											} else {
												int stylesRepresentedTemp = 0;
												for (int x=0; x<4; x++) {
													if (stylesProbing[x] > 0) {
														++stylesRepresentedTemp;
													}
												}
												if (stylesRepresentedTemp > 2) {
													dataDaySwimmingStyle = DayData.DataDaySwimmingStyle.SwimmingMedley;
												}
											}
											// After the loop, overallLaps equals getTotalPoolNum,
											// which moves the offset to the next session's first
											// message.
											currentOffset += overallLaps;
											dd.addBeatSwimSession(workoutType, LocalDateTime.fromDateFields(header.getCreateDate()), swimMode, dataDaySwimmingStyle,
													header.getPoolLength(), header.getTotalPoolNum(), laps.size(),
													overallStrokes, overallDuration,
													overallCalories, laps);
										}
										// Runs command 13 once all sessions are stored, and the
										// callback receives its result.
										Task disconnect = new Task(context, new HashMap<String, String>(), 13);
										disconnect.executeTask().getTaskCompletionState().subscribe(task13 -> {
											callback.call(task13.successful);
										});
									} catch (Exception parseErr) {
										callback.call(false);
									}
								});
							}
						});
					}
				});
			}
		});
	}


	/**
	 * Builds the "name" entry that command 5 reads; its Task appends a further suffix before
	 * calling setEmail.
	 */
	private HashMap<String, String> prepareEmailMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		String suffix = "user";
		map.put("name", suffix + "@android.me");
		return map;
	}

	/**
	 * The name comes from the stored user profile and is sent by command 6.
	 */
	private HashMap<String, String> prepareUsernameMap() {
		UserProfile userProfile = new UserProfile();
		HashMap<String, String> map = new HashMap<>();
		String nm;
		nm = userProfile.getNome(GoLifeApplication.instance().getApplicationContext());
		map.put("name", nm);
		return map;
	}

	/**
	 * Builds the string map that Task command 3 parses back into UserInfo, so each key here must
	 * be one that case reads. Gender "Male" becomes "0" and any other value "1". Units are fixed
	 * at 0. The birthday uses yyyyMMdd, matching Task's parser.
	 */
	private HashMap<String, String> prepareRegistrationData() {

		UserProfile userProfile = new UserProfile();

		HashMap<String, String> userInformationMap = new HashMap<>();
		String gender = userProfile.getSesso(GoLifeApplication.instance().getApplicationContext());
		if (gender.equals("Male")) {
			userInformationMap.put("gender", "0");
		} else {
			userInformationMap.put("gender", "1");
		}
		double userKgWeight = userProfile.getPeso(GoLifeApplication.instance().getApplicationContext());
		userInformationMap.put("weight", Double.toString(userKgWeight));
		int userHeight = userProfile.getAltezza(GoLifeApplication.instance().getApplicationContext());
		userInformationMap.put("height", Integer.toString(userHeight));

		userInformationMap.put("poolSizeUnit", "0");
		int poolSize = userProfile.getBeatSwimPoolSize(GoLifeApplication.instance().getApplicationContext());
		userInformationMap.put("poolSize", Integer.toString(poolSize));

		userInformationMap.put("weightUnit", "0");

		userInformationMap.put("birthday", DateTimeManager.convertStringToLocalDate(
				userProfile.getDataDiNascita(GoLifeApplication.instance().getApplicationContext())).toString("yyyyMMdd"));

		return userInformationMap;
	}

	/**
	 * Maps the profile goal type to the goal command's classType and value: "tempo" gives 1 with
	 * the time goal, "strokes" 3 with the strokes goal, "calorie" 2 with the calorie goal. Any
	 * other type falls back to calories.
	 */
	private HashMap<String, String> prepareGoalMap() {

		UserProfile userProfile = new UserProfile();
		HashMap<String, String> map = new HashMap<>();
		String goalType = userProfile.getBeatSwimGoalType(context);
		switch(goalType) {
			case "tempo":
				map.put("classType", "1");
				map.put("data", Integer.toString(userProfile.getBeatSwimTimeGoal(GoLifeApplication.instance().getApplicationContext())));
				break;
			case "strokes":
				map.put("classType", "3");
				map.put("data", Integer.toString(userProfile.getBeatSwimStrokesGoal(GoLifeApplication.instance().getApplicationContext())));
				break;
			case "calorie":
				map.put("classType", "2");
				map.put("data", Integer.toString(userProfile.getBeatSwimCalorieGoal(GoLifeApplication.instance().getApplicationContext())));
				break;
			default:
				map.put("classType", "2");
				map.put("data", Integer.toString(userProfile.getBeatSwimCalorieGoal(GoLifeApplication.instance().getApplicationContext())));
				break;
		}
		return map;
	}

	/**
	 * One device command with one awaited reply. onPreExecute subscribes to statuses before
	 * doInBackground sends the command, so a fast reply is not missed. The first status 1 or 2
	 * afterwards completes the task; other statuses are ignored. Each Task runs once, as AsyncTask
	 * allows a single execute.
	 */
	class Task extends AsyncTask<Void, Void, Void> {
		/**
		 * Selects the ControlUtil command in doInBackground; a value with no case sends nothing.
		 */
		int commendType;
		/**
		 * String parameters read by key per command; commands that read none receive an empty map.
		 */
		HashMap<String, String> values;
		int localRecvStatus = 0;
		Context context;
		Subscription statusSub;
		/**
		 * Set before the completion value is emitted, so subscribers read the final outcome.
		 */
		boolean successful;

		/**
		 * A BehaviorSubject keeps the emitted task, so a subscriber that arrives after completion
		 * still receives it; toSingle relies on the one onNext followed by onCompleted.
		 */
		private final BehaviorSubject<Task> taskCompletionState = BehaviorSubject.create();


		public Single<Task> getTaskCompletionState() {
			return taskCompletionState.asObservable()
					.doOnSubscribe(() -> { Timber.d("Subscribed on BeatSwim.Task completion state"); })
					.doOnUnsubscribe(() -> { Timber.d("Unsubscribed from BeatSwim.Task completion state"); })
					.toSingle();
		}

		public Task(Context cnxt, HashMap<String, String> dict, int commend) {
			context = cnxt;
			values = dict;
			commendType = commend;
		}

		/**
		 * Starts the AsyncTask and returns itself, so callers can chain getTaskCompletionState.
		 */
		public Task executeTask() {
			super.execute();
			return this;
		}

		@Override
		protected void onPreExecute() {
			// Statuses are handled on a new thread, and after a terminal status the subscription
			// is released from the main looper.
			statusSub = BeatSwimManager.reciverStatusObservable.observeOn(Schedulers.newThread())
					.doOnError((e) -> { Timber.e("Error: %s", e.getMessage()); })
					.subscribe(
					localStatus -> {
						Timber.d("Status: %s", localStatus);
						// 1 means the command succeeded, 2 that it failed
						if (localStatus == 1) {
							successful = true;
							taskCompletionState.onNext(this);
							taskCompletionState.onCompleted();
						} else if (localStatus == 2) {
							successful = false;
							taskCompletionState.onNext(this);
							taskCompletionState.onCompleted();
						}
						if (localStatus == 1 || localStatus == 2) {
							new Handler(Looper.getMainLooper()).post(() -> statusSub.unsubscribe());
						}
					},
					e -> { Timber.e("oops: %s", Log.getStackTraceString(e)); });
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Commands 8 and 9 write into info, so it is created here if absent.
			if (info == null)
				info = new SwimInfo();
			switch (commendType) {
				case 10:
					ControlUtil.delUserInfo();
					break;
				case 12:
					ControlUtil.getUDID();
					break;
				case 3:
					UserInfo user = new UserInfo();
					// Keys and formats must match prepareRegistrationData; the int cast truncates
					// the weight, so 72.6 becomes 72.
					user.setGender(Integer.parseInt(values.get("gender")));
					user.setWeight((int) Double.parseDouble(values.get("weight")));
					user.setHeigh(Integer.parseInt(values.get("height")));
					user.setPoolSize(Integer.parseInt(values.get("poolSize")));
					user.setGender(Integer.parseInt(values.get("gender")));
					user.setWeightUnit(Integer.parseInt(values.get("weightUnit")));
					user.setPoolSizeUnit(Integer.parseInt(values.get("poolSizeUnit")));
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					// A birthday that fails to parse is only logged, and the registration is still
					// sent.
					try {
						user.setBrithday(dateFormat.parse(values.get("birthday")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ControlUtil.sendRegistInfo(user);
					break;
				case 11:
					ControlUtil.getUserInfo();
					break;
				case 7:
					ControlUtil.sendGoal(values.get("classType"), values.get("data"));
					break;
				case 8:
					// The list is replaced before the request, so this download starts from an
					// empty list.
					info.setExerciseTimeModeRecordList(new ArrayList<ExerciseTimeMode>());
					ControlUtil.getExerciseRecords();
					break;
				case 9:
					// Both timer lists are emptied together, keeping headers and messages of one
					// download aligned for the offset walk in synchronizeData.
					info.setTimerModeRecordOneList(new ArrayList<TimeModeHeader>());
					info.setTimerModeRecordTwoList(new ArrayList<TimeModeMessage>());
					ControlUtil.getTimerRecords();
					break;
				case 13:
					ControlUtil.delRecords();
					break;
				case 5:
					ControlUtil.setEmail(values.get("name") + "@domain.com");
					break;
				case 4:
					ControlUtil.setDevice(values.get("name"));
					break;
				case 14:
					ControlUtil.getDevice();
					break;
				case 6:
					ControlUtil.setName(values.get("name"));
					break;
				case 15:
					ControlUtil.getEmail();
					break;
				case 16:
					ControlUtil.getName();
					break;
				case 17:
					String path = values.get("path");
					// The firmware byte map is loaded from the given path into FWUtil before the
					// firmware command is sent.
					FWUtil.byteMap = FWUtil.getByteMap(path);
					ControlUtil.sendFWCommand();
					break;
				case 19:
					ControlUtil.getVersion();
					break;
				case 2:
					ControlUtil.setRTC();
					break;
				default:
					break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

	/**
	 * Decoded device state shared by the packet listener and all Tasks; it is replaced when the
	 * device disconnects.
	 */
	private SwimInfo info;

}
