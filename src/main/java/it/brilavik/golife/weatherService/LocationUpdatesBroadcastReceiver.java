/*
 * Decides, for each location broadcast, whether to fetch a fresh weather forecast, and pushes any
 * forecast it accepts to the user's owned wearable. A fetch starts when no position is stored yet,
 * or when the device has moved more than 20 km or more than three hours have passed since the
 * stored position. The stored position JSON in UserProfile is the state that links one broadcast
 * to the next. This class writes it only after a 200 reply whose dates pass the check, so a
 * failed, rejected or skipped fetch keeps the old timestamp and later broadcasts still see the
 * stale data. After a forecast is saved, sendWeatherCondition connects to the device and picks a
 * command sequence by driver class.
 */
package it.brilavik.golife.weatherService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import bluetooth.driver.GHWDriver;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import bluetooth.driver.GHWDriverBeatSmart;
import bluetooth.driver.GHWDriverBeatSpiritFit;
import bluetooth.driver.GHWDriverBeatVital;
import bluetooth.driver.GHWDriverChromaFit;
import bluetooth.driver.GHWDriverGoLifeWatch;
import bluetooth.driver.GHWDriverGoLifeWatchHR;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.clientbackend.ApiClientBackEnd;
import it.brilavik.golife.clientbackend.ApiInterfaceBackEnd;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Single;

import timber.log.Timber;

import utils.Utility;

/**
 * Receiver for handling location updates.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
  public static final String TAG = "LocationBroadcastReceiv";

  public static final String ACTION_PROCESS_UPDATES = "location_update";
    /**
     * Holds the most recently enqueued weather call and is overwritten on every fetch.
     */
    Call<List<WeatherResponse>> callWeather;
UserProfile userProfile;

  @Override
  public void onReceive(Context context, Intent intent) {

      // A new profile helper is made for each broadcast, so no profile state carries over between
      // broadcasts in this field.
      userProfile=new UserProfile();

    if (intent != null) {

      // extractResult returns null when the intent carries no LocationResult, so such broadcasts
      // are ignored.
      final LocationResult result = LocationResult.extractResult(intent);
      if (result != null) {
        List<Location> locations = result.getLocations();

          // Only the first location in the batch is used, both for the request and for the
          // distance check.
          double longitude = locations.get(0).getLongitude();
          double latitude = locations.get(0).getLatitude();

          Date date = new Date();
            // Built with the current time but saved only if the fetch later succeeds, so its
            // timestamp marks when the stored forecast was fetched.
            LastPositionWeather lastPositionWeather = new LastPositionWeather(latitude,longitude,date.getTime());
            // Returns the position JSON saved after the last accepted forecast; an empty string
            // takes the else branch and fetches at once.
            String lastLocationData =  userProfile.getLastLocationData(context);

            if(!lastLocationData.equals("")) {

                Gson gson = new Gson();
                Type type = new TypeToken<LastPositionWeather>() {
                }.getType();
                LastPositionWeather lastPositionWeatherFromJson = gson.fromJson(lastLocationData, type);

                // A temporary Location used only to carry the stored coordinates into distanceTo.
                Location loc1 = new Location("");
                loc1.setLatitude(lastPositionWeatherFromJson.getLatitude());
                loc1.setLongitude(lastPositionWeatherFromJson.getLongitude());


                // The result is in meters, which is why the threshold below is 20000.
                double distanceInMeters = locations.get(0).distanceTo(loc1);

                long date1 = lastPositionWeatherFromJson.getDate();
                long date2 = date.getTime();

                long diff = date2-date1;
                // Despite the name this is three hours in milliseconds: 3 * 3600 * 1000 =
                // 10,800,000.
                long hour = 3*3600*1000;


                // Either condition is enough. For example, with the last fetch 2.5 h ago
                // (9,000,000 ms) and a 5 km move, nothing happens; a 25 km move, or any move after
                // 3.5 h, triggers a fetch.
                if(distanceInMeters>20000 || diff>hour) {

                    // When offline nothing is fetched or stored, so the same comparison runs again
                    // on the next broadcast.
                    if(Utility.isNetworkAvailable()) {
                        getActuallyWeather(latitude, longitude, lastPositionWeather);
                    }
                }

            }else{
                    if(Utility.isNetworkAvailable()) {
                        getActuallyWeather(latitude, longitude,  lastPositionWeather);
                    }
            }
      }
    }
  }


    /**
     * Requests the forecast for the given coordinates asynchronously. Only the response callback
     * saves data and notifies the device.
     */
    private void getActuallyWeather(final double latitude, final double longitude, final LastPositionWeather lastPositionWeather)
    {

        // Skips only when both coordinates are exactly 0; a point with a single zero coordinate is
        // still requested.
        if(latitude!=0 || longitude!=0)
        {
            ApiInterfaceBackEnd ApiInterfaceBackEnd = ApiClientBackEnd.getClient().create(ApiInterfaceBackEnd.class);

            // The language code for the back end comes from a string resource, so it follows the
            // app's locale resources.
            String language = GoLifeApplication.getContext().getResources().getString(R.string.language_backend);
            // Coordinates go out as String.valueOf decimal text.
            callWeather = ApiInterfaceBackEnd.getWeather(language,String.valueOf(latitude),String.valueOf(longitude));

            callWeather.enqueue(new Callback<List<WeatherResponse>>() {
                @Override
                public void onResponse(Call<List<WeatherResponse>> call, Response<List<WeatherResponse>> response) {

                    if(response!=null) {
                        if (response.code() == 200) {
                            List<WeatherResponse> weatherResponse = response.body();
                            // An empty forecast list is dropped without saving, so the stored
                            // position keeps its old timestamp.
                            if (weatherResponse.isEmpty()) return;

                            LocalDateTime localDateTimeCurrent = new LocalDateTime();

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                            // Checks the entries in order: entry j must not be dated after today
                            // plus j days. If it is 10:00 on day D, an entry 1 dated D+1 passes,
                            // because D+1 10:00 is not before D+1 midnight. An entry 0 dated D+1
                            // fails, because D 10:00 is before D+1 midnight.
                            for (int j = 0; j < weatherResponse.size(); j++) {

                                Calendar cal = Calendar.getInstance();
                                try {
                                    cal.setTime(simpleDateFormat.parse(weatherResponse.get(j).date));


                                    int year = cal.get(Calendar.YEAR);
                                    int month = cal.get(Calendar.MONTH);
                                    int day= cal.get(Calendar.DAY_OF_MONTH);

                                    // Calendar months are zero-based and Joda's are one-based,
                                    // hence month + 1.
                                    LocalDateTime localDateTimeWeather = new LocalDateTime(year,month+1,day,0,0);

                                    if(localDateTimeCurrent.plusDays(j).isBefore(localDateTimeWeather) ) {
                                        // One entry dated too far ahead discards the whole
                                        // response, and nothing is saved or sent.
                                        return;
                                        }
                                } catch (ParseException e) {
                                    // An unparseable date is only logged; that entry is skipped by
                                    // the check and the loop goes on.
                                    e.printStackTrace();
                                }
                            }

                            // Forecast and position are saved together, so the stored timestamp
                            // always matches the stored forecast.
                            String resultJsonWeather = new Gson().toJson(weatherResponse);
                            String resultJsonLocation = new Gson().toJson(lastPositionWeather);

                            // A local instance that shadows the field; it is used only for the two
                            // writes below.
                            UserProfile userProfile = new UserProfile();
                            userProfile.setLastWeatherConditions(GoLifeApplication.getContext(),resultJsonWeather);
                            userProfile.setLastLocationData(GoLifeApplication.getContext(),resultJsonLocation);

                            // Runs after saving, so the stored forecast is kept even if no device
                            // can be reached.
                            sendWeatherCondition(weatherResponse);

                        } else if (response.code() == 403) {

                            // On 403 the token is dropped and HandlerToken is asked to call the
                            // back end with a no-op callback. Weather is not re-requested here,
                            // and the stored position is left unchanged.
                            HandlerToken.instance().removeToken();
                            HandlerToken.instance().callBackEnd(null, godResponse -> {}, null);

                        }
                    }

                }

                @Override
                public void onFailure(Call<List<WeatherResponse>> call, Throwable t) {
                    // A network failure is only logged, and no stored data changes.
                    Timber.e("failure");
                }
            });

        }


    }



    /**
     * Finds the owned device for a fixed profile id, connects to it and sends the forecast in the
     * form its driver class takes. Connection errors and disconnects are ignored in every branch.
     */
    private void sendWeatherCondition(List<WeatherResponse> weatherResponse) {
        GHWDeviceHandle handle;

        //Send weather condition to the owned device if it is available
        handle = GHardwareManager.instance().getHandleOfOwnedDeviceWithProfileId("E3A2CD28-2464-4673-8ABB-5B30029156E4");

        // No owned device with this profile means there is nothing to send.
        if(handle == null)
            return;


        //BeatSmart, GoLife watches and ChromaFit
        if ((handle.getDriverClass().equals(GHWDriverBeatSmart.class)) || (handle.getDriverClass().equals(GHWDriverGoLifeWatch.class)) ||
                (handle.getDriverClass().equals(GHWDriverGoLifeWatchHR.class)) || (handle.getDriverClass().equals(GHWDriverChromaFit.class)))
        {
            // Four driver classes share this branch, but onDeviceConnected acts only when the
            // connected driver is a GHWDriverBeatSmart instance. For any other connected driver
            // nothing is sent.
            handle.connectDevice(GoLifeApplication.getContext(), new GHWDeviceHandleCallback() {

                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    GHWDriver driver = device.connectedDriver();
                    if ((driver instanceof GHWDriverBeatSmart)){

                        GHWDriverBeatSmart driverBeatSmart = (GHWDriverBeatSmart)driver;

                        // Weather is enabled first. commandSetWeather, with the full forecast
                        // list, is submitted only from inside the success handler, so it never
                        // runs unless enabling succeeded.
                        GHardwareManager.instance().execute("commandEnableWeather", driverBeatSmart.commandEnableWeather(true).
                                doOnSuccess(success -> {

                                    //weather enabled, proceed to send the conditions
                                    GHardwareManager.instance().execute("commandSetWeather", driverBeatSmart.commandSetWeather(weatherResponse).
                                            doOnSuccess(success2 -> {
                                            }).
                                            doOnError(error2 -> {
                                                Timber.e("Error while delivering call alert: %s", Log.getStackTraceString(error2));
                                            }).
                                            onErrorResumeNext(t -> {
                                                Timber.e("Backpressure,\n %s", Log.getStackTraceString(t));
                                                // onErrorResumeNext swaps the error for a Single
                                                // that never emits, so the failure ends with the log
                                                // line and is not passed on to execute.
                                                return Single.create(subscriber -> {
                                                });
                                            })
                                    );

                                }).
                                doOnError(error -> {
                                    Timber.e("Error while delivering call alert: %s", Log.getStackTraceString(error));
                                }).
                                onErrorResumeNext(t -> {
                                    Timber.e("Backpressure,\n %s", Log.getStackTraceString(t));
                                    return Single.create(subscriber -> {
                                    });
                                })
                        );
                    }
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {

                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {

                }
            });
        }
        else if(handle.getDriverClass().equals(GHWDriverBeatGPSColHR.class))
        {
            // This model receives only the first forecast entry, and there is no enable step
            // before sending.
            handle.connectDevice(GoLifeApplication.getContext(), new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    GHWDriver driver = device.connectedDriver();

                    if ((driver instanceof GHWDriverBeatGPSColHR)){
                        GHWDriverBeatGPSColHR driverBeatGPSColHR = (GHWDriverBeatGPSColHR)driver;

                        GHardwareManager.instance().execute("commandEnableWeather",driverBeatGPSColHR.commandSetWeather(weatherResponse.get(0)).
                                doOnSuccess(success -> {

                                    Timber.d("setWeather return success: ");

                                }).
                                doOnError(error -> {
                                    Timber.e("Error while delivering call alert: %s", Log.getStackTraceString(error));
                                }).onErrorResumeNext(t -> {
                            Timber.e("Backpressure, \n%s", Log.getStackTraceString(t));
                            return Single.create(subscriber -> {

                            });
                        })
                        );


                    }
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {

                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {

                }
            });
        }
        else if(handle.getDriverClass().equals(GHWDriverBeatVital.class))
        {
            // Also sends only the first entry; success and errors are handled silently.
            handle.connectDevice(GoLifeApplication.getContext(), new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    GHWDriver driver = device.connectedDriver();

                    if ((driver instanceof GHWDriverBeatVital)){
                        GHWDriverBeatVital driverBeatVital = (GHWDriverBeatVital)driver;

                        GHardwareManager.instance().execute("commandSendWeather",driverBeatVital.commandSendWeather(weatherResponse.get(0)).
                                doOnSuccess(success -> {


                                }).
                                doOnError(error -> {
                                }).onErrorResumeNext(t -> {
                            return Single.create(subscriber -> {

                            });
                        })
                        );


                    }
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {

                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {

                }
            });
        }
        else if(handle.getDriverClass().equals(GHWDriverBeatSpiritFit.class))
        {
            // Here the device gets a sync command that takes no forecast data, so the fetched list
            // is not passed to it.
            handle.connectDevice(GoLifeApplication.getContext(), new GHWDeviceHandleCallback() {
                @Override
                public void onDeviceConnected(GHWDeviceHandle device) {
                    GHWDriver driver = device.connectedDriver();

                    if ((driver instanceof GHWDriverBeatSpiritFit)){
                        GHWDriverBeatSpiritFit driverBeatSpiritFit = (GHWDriverBeatSpiritFit)driver;

                        GHardwareManager.instance().execute("commandSyncWeather",driverBeatSpiritFit.commandSyncWeather().
                                doOnSuccess(success -> {


                                }).
                                doOnError(error -> {
                                }).onErrorResumeNext(t -> {
                            return Single.create(subscriber -> {

                            });
                        })
                        );


                    }
                }

                @Override
                public void onDeviceConnectionError(GHWDeviceHandle device) {

                }

                @Override
                public void onDeviceDisconnected(GHWDeviceHandle device) {

                }
            });
        }
    }



}
