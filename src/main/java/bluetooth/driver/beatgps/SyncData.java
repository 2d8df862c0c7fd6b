/*
 * Turns downloaded GPS and heart-rate day files into timestamped tracks and stores each one as a
 * workout. Builder gathers the file lists and decoded contents. build() passes the contents to the
 * private constructor. The constructor pairs each GPS file with the heart-rate list keyed by its
 * dateFilename(), timestamps every coordinate at 10-second steps and wraps the result in a Track.
 * Track.saveTrack then replays the coordinates through a SensorState, writing one log row per
 * moving sample. Finally it records the exercise in the database and runs the downsampling chain
 * that ends in onSuccess.
 */
package bluetooth.driver.beatgps;

import android.content.Context;
import android.location.Location;
import android.util.Pair;

import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.menu.UserProfile;
import it.brilavik.golife.workoutcompleted.InteractiveMapActivity;
import it.brilavik.golife.workoutcompleted.StatsAltSpeedBigActivity;
import it.brilavik.golife.workoutnew.GeoAddedSegment;
import it.brilavik.golife.workoutnew.GeoPath;
import it.brilavik.golife.workoutnew.SensorPod;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.tuple.MutablePair;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;

import rx.functions.Action1;

import utils.Measurements.Distance;
import utils.UnitLocale;
import utils.track.SensorState;

public class SyncData {

    ArrayList<Track> tracks;


    /**
     * Coordinate objects are changed in place, because setTimestamp and setHeartRate act on the
     * instances held in the builder's map. Example: a file starting at 08:00:00 gives progress
     * 28800, so the first coordinate reads bpms[1440]. Each coordinate adds 10 seconds, so one
     * 20-second heart-rate sample covers two coordinates.
     */
    private SyncData(HashMap<Filename, ArrayList<Coordinate>> gpsCoords, HashMap<Filename, ArrayList<Short>> bpmData) {

        this.tracks = new ArrayList<>();
        // Heart rate sample period in seconds
        int heartsample_sec = 20;
        // GPS sample period in seconds
        int gps_sec = 10;
        for (Filename key : gpsCoords.keySet()) {
            ArrayList<Coordinate> coords = gpsCoords.get(key);
            // Null contents are discarded
            if (coords == null) continue;
            // Heart-rate data is looked up by the day filename, not the GPS filename, so all GPS
            // files of one day share the same list.
            ArrayList<Short> bpms = bpmData.get(key.dateFilename());
            // Make up a Track
            ArrayList<Coordinate> track = new ArrayList<>();
            DateTime start = key.toDateTime();
            // Seconds since midnight are used because the heart-rate list is indexed from the
            // start of the day.
            int progress = new Duration(start.withTimeAtStartOfDay(), start).toStandardSeconds().getSeconds(); // seconds elapsed since the start of the day
            DateTime current = start;
            for (Coordinate coord : coords) {
                // Timestamps advance for every coordinate, including ones dropped below, so gaps
                // keep real timing.
                coord.setTimestamp(current);
                current = current.withFieldAdded(DurationFieldType.seconds(), gps_sec);
                // Augment data on the fly!
                if (bpms != null) {
                    // get the most appropriate heartrate
                    int index = (progress) / heartsample_sec;
                    // An index past the end of the list, or a value of zero or less, leaves the
                    // coordinate without a heart rate.
                    if (index < bpms.size()) {
                        short hr = bpms.get(index);
                        if (hr > 0)
                            coord.setHeartRate(hr);
                    }
                    progress += gps_sec;
                }
                // add the new element
                if (coord.getLattitude() != 0 && coord.getLongitude() != 0)
                    track.add(coord);
            }
            // A Track is added even when every coordinate was dropped. Only keys whose contents
            // are null are skipped.
            tracks.add(new Track(key, start, track));
        }
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }


    /**
     * Collects what the device reports before build(). The filename lists are only stored and
     * returned; only the two content maps reach SyncData.
     */
    public static class Builder {

        // The following lists are the filenames retrieved by the stick
        ArrayList<Filename> bpmFilenames;
        ArrayList<Filename> stepsFilenames;
        ArrayList<Filename> gpsFilenames;

        HashMap<Filename, ArrayList<Coordinate>> gpsCoordinates;
        HashMap<Filename, ArrayList<Short>> bpmRecords;
        // Days whose heart rate data still has to be fetched
        HashMap<Filename, Boolean> bpmNeeded;

        public Builder() {
            gpsCoordinates = new HashMap<>();
            bpmRecords = new HashMap<>();
            bpmNeeded = new HashMap<>();
        }


        public Builder setBPMFilesList(ArrayList<Filename> filenames) {
            this.bpmFilenames = filenames;
            return this;
        }

        public Builder setStepsFilesList(ArrayList<Filename> filenames) {
            this.stepsFilenames = filenames;
            return this;
        }

        public Builder setGPSFilesList(ArrayList<Filename> filenames) {
            this.gpsFilenames = filenames;
            return this;
        }


        public ArrayList<Filename> getBpmFilenames() {
            return bpmFilenames;
        }

        public ArrayList<Filename> getStepsFilenames() {
            return stepsFilenames;
        }

        public ArrayList<Filename> getGpsFilenames() {
            return gpsFilenames;
        }

        /**
         * Returns the map's live key view, so later setGPSFileContents calls show up in it.
         */
        public Set<Filename> getDownloadedGpsFilenames() {
            return gpsCoordinates.keySet();
        }

        public Collection<ArrayList<Coordinate>> getDownloadedCoordinates() {
            return gpsCoordinates.values();
        }

        /**
         * A second call with the same filename replaces the earlier coordinates.
         */
        public Builder setGPSFileContents(Filename filename, ArrayList<Coordinate> coords) {
            gpsCoordinates.put(filename, coords);
            return this;
        }

        /**
         * Removes the filename from the pending set exactly as given. Entries added by
         * setBMPNeeded are keyed by dateFilename(), so only a matching key clears one.
         */
        public Builder setBPMFileContents(Filename filename, ArrayList<Short> hrs) {
            bpmRecords.put(filename, hrs);
            this.bpmNeeded.remove(filename);
            return this;
        }

        /**
         * Keyed by dateFilename(), so several GPS files of the same day produce a single pending
         * entry.
         */
        public Builder setBMPNeeded(Filename filename) {
            bpmNeeded.put(filename.dateFilename(), true);
            return this;
        }

        /**
         * A filename never marked as needed, or already delivered, answers false.
         */
        public boolean isBMPNeeded(Filename filename) {
            Boolean needed = bpmNeeded.get(filename);
            if (needed == null) return false;
            return needed;
        }


        /**
         * Each call builds a fresh SyncData from the current maps. Coordinates already timestamped
         * are overwritten with the same values.
         */
        public SyncData build() {

            SyncData sd = new SyncData(gpsCoordinates, bpmRecords);

            return sd;

        }

    }

    /**
     * Data relative to one processed segment of track is injected in the database
     */
    public class Track {

        public Filename filename;
        public DateTime dateTime;
        public ArrayList<Coordinate> coordinates;


        /**
         * coords is expected to be already timestamped by the SyncData constructor, because
         * saveTrack reads getTimestamp() on every moving sample.
         */
        public Track(Filename filename, DateTime dt, ArrayList<Coordinate> coords) {
            this.filename = filename;
            this.dateTime = dt;
            this.coordinates = coords;
        }

        /**
         * Returns false when no log can be opened or any IOException occurs. Each coordinate
         * counts as 10 seconds of activity. Samples before the path has any distance only advance
         * the timer and write no log row. onSuccess receives gps_id only at the end of the nested
         * downsampling callbacks.
         */
        public boolean saveTrack(final int gps_id, Context act, UserProfile profile, final int sport_type, final String bluetooth_mac, Action1 onSuccess) {

            GeoPath geopath;
            DataOutputStream out;
            SensorState ss = new SensorState();
            GeoAddedSegment geoAddedSegment;
            Location last_loc;
            boolean firstDistance = true;
            // Log identifiers, filled in when the log is opened
            MutablePair<String, String> sharedId = new MutablePair<>();
            // Compute stats and write merged state
            try {
                // The callback stores the two values that are later handed to compressPodState and
                // joined into the exercise path string.
                out = SensorPod.openLogForGivenDate(act, bluetooth_mac, dateTime.toLocalDate(), dateTime.toLocalTime(), (cat, bitmap) -> {
                    sharedId.setLeft(cat);
                    sharedId.setRight(bitmap);
                });
                // No logfile means no point.... hope we never get here
                if (out == null)
                    return false;
                Date prevdate = null;
                // Heart beats and seconds accumulated over the workout
                double hr_beats = 0;
                long hr_secs = 0;
                double calories = 0;
                double fraction;
                geopath = new GeoPath(UnitLocale.isMetric(null) ? 1000.0f : Distance.C_METERS_TO_MILES * 1.0f);

                // Counts leading stationary samples too, so the duration and average speed stored
                // later cover them.
                int timer = 0;  // measures the elapsed seconds in each activity
                for (Coordinate coord : coordinates) {
                    // Skip elements with latitude and longitude zeroed
                    if ((int) coord.getLattitude() == 0 && (int) coord.getLongitude() == 0)
                        continue;
                    // handle GPS
                    Location location = coord.toLocation();
                    // The point is appended before any stats are read, so distance, speed and
                    // slope already include it.
                    geoAddedSegment = geopath.appendLocationGeoAddedSegment(location);
                    // Compute stats
                    if (geopath.getTotalDistance() > 0) {
                        ss.gpsAvailable = true;
                        ss.gpsLocation = location;
                        ss.gpsIsMoving = true;  // TODO or get speed from segment
                        last_loc = geopath.getPenultimateLocation();
                        if (last_loc != null) {
                            // Distance grows by the straight-line step from the penultimate
                            // location to this one.
                            ss.gpsDistance.addMeters(location.distanceTo(last_loc));
                        }
                        // Zero altitude is treated as no reading. The first altimetry value only
                        // clears firstDistance, so the first climb is never added to elevation
                        // gain.
                        if (location.getAltitude() != 0.0) {
                            if (geopath.getLatestAltimetryReferencePoint() != null) {
                                double value = geoAddedSegment.getAltitude();
                                if (!firstDistance) {
                                    if (value > 0.0f) {
                                        ss.gpsElevationGain.addMeters((float) value);
                                    }
                                } else
                                    firstDistance = false;
                            }
                            ss.gpsAltitude.setMeters((float) location.getAltitude());
                            if (ss.gpsAltitude.getMeters() > 0) {
                                ss.gpsAltitudeMax.setIfMore(ss.gpsAltitude);
                                ss.gpsAltitudeMin.setIfLess(ss.gpsAltitude);
                            }
                        }
                        // Speed
                        ss.gpsCurrentSpeed.setKmsPerHour(geopath.getCurrentSpeed());
                        // Speeds of zero or of 150 km/h and above are kept as current speed but
                        // excluded from min and max.
                        if (ss.gpsCurrentSpeed.getKmsPerHour() > 0 && ss.gpsCurrentSpeed.getKmsPerHour() < 150) {
                            ss.gpsSpeedMax.setIfMore(ss.gpsCurrentSpeed);
                            ss.gpsSpeedMin.setIfLess(ss.gpsCurrentSpeed);
                        }
                        // Split speed
                        // TODO we should use average on ten secs instead
                        Location split = geopath.getOldestLocation();
                        if (split != null) {
                            // Example: 500 m covered 60 s after the oldest location gives 500 ×
                            // (3600 / 60) / 1000 = 30 km/h.
                            long diff_secs = (location.getTime() - split.getTime()) / 1000L;
                            ss.gpsSplitSpeed.setKmsPerHour(geopath.getTotalDistance() * (3600.0f / diff_secs) / 1000.0f);
                        }
                        // Slope
                        if (!geopath.getSlopeRun((h, d) -> {
                            // Gradient in percent: a rise of 5 over 100 gives 5. When no slope run
                            // is available, the gradient is reset to 0.
                            ss.gpsGradient = h / d * 100;
                        }))
                            ss.gpsGradient = 0;
                        // Avg speed
                        if (geopath.getTotalDistance() > 0 && geopath.getTotalDuration() > 0) {
                            ss.gpsAvgSpeed.setKmsPerHour(geopath.getTotalDistance() * (3600.0f / geopath.getTotalDuration()));
                        }
                    } else {
                        // No distance yet: only the elapsed time is counted
                        timer += 10;
                        // Skipping here means no heart rate, calories or log row for this sample.
                        continue;
                    }
                    // Handle Heart Rate
                    if (coord.hasHeartRate()) {
                        short current_hr = coord.getHeartRate();
                        ss.heartRateCurrent = current_hr;
                        ss.heartRateMax = current_hr > ss.heartRateMax ? current_hr : ss.heartRateMax;
                        ss.heartRateMin = current_hr < ss.heartRateMin ? current_hr : ss.heartRateMin;
                        // The first heart-rate sample only sets prevdate. Each later one is
                        // weighted by the seconds since the previous one. Example: 120 then 140
                        // bpm, 10 s apart, gives beats 23.33 over 10 s, so the average is 140.
                        if (prevdate != null) {
                            long secs = (coord.getTimestamp().toDate().getTime() - prevdate.getTime()) / 1000L;
                            hr_beats += current_hr / 60. * secs;
                            hr_secs += secs;
                            ss.heartRateAverage = (short) Math.round(hr_beats / (hr_secs / 60.));
                        }
                        prevdate = coord.getTimestamp().toDate();
                        ss.heartRateAvailable = true;
                    } else {
                        ss.heartRateAvailable = false;
                    }
                    // Each moving sample adds the calories for a 10-second step at the current
                    // speed and gradient. The total is floored only when written.
                    fraction = SensorPod.calculateCaloriesFractionWithSpeed(profile, act, sport_type, ss.gpsGradient, 10.0, ss.gpsCurrentSpeed.getKmsPerHour());
                    calories += fraction;
                    ss.write(out, 1, coord.getTimestamp().toDate().getTime(), (int) Math.floor(calories));
                    timer += 10;
                }
                // Close shared log
                out.close();
                // The compressed state replaces both identifiers, and the replacements are what go
                // into the database path.
                Pair<String, String> pair = SensorPod.compressPodState(act, sharedId.getLeft(), sharedId.getRight());
                sharedId.setLeft(pair.first);
                sharedId.setRight(pair.second);
                // Store date in database
                Context c = act;
                DatabaseAdapter db = new DatabaseAdapter(c);
                db.open();
                DayData day = DayData.openDay(dateTime.toDate(), c, true);
                // Example: timer 600 gives 10 minutes; 3 km over 600 s gives an average of 3 ×
                // 3600 / 600 = 18 km/h.
                double duration_minutes = timer / 60.;
                double avg_speed = ss.gpsDistance.getKm() * (3600.0f / timer);
                final int total_calories = (int) Math.floor(calories);
                // The exercise row is inserted first because its id links the filename and drives
                // the downsampling.
                long exercise = db.insertExerciseStartWorkoutWithGps(day.getSerial(),  // Day serial
                        1, // Exercise type is always 1
                        LocalDateTime.fromDateFields(dateTime.toDate()).toString(), // starttime
                        sport_type, // Sport type
                        duration_minutes, // duration in minutes
                        total_calories, // Calories as they're computed in the app!
                        String.format("%s/%s", sharedId.getLeft(), sharedId.getRight()), // Path as they're computed in the app! It represents the SensorState
                        1, // We always set both heart rate and GPS
                        ss.gpsDistance.getKm(), // total distance
                        avg_speed,  // Average speed
                        ss.gpsSpeedMin.getKmsPerHour(),
                        ss.gpsSpeedMax.getKmsPerHour(), // min max speed
                        ss.gpsElevationGain.getMeters(),
                        ss.gpsAltitudeMin.getMeters(),
                        ss.gpsAltitudeMax.getMeters(),
                        ss.heartRateAverage != 0 ? 1 : 0, ss.heartRateAverage, ss.heartRateMax, ss.heartRateMin);
                // Add some data to the day
                db.updateDayWithExerciseInfos(day.getSerial(), (int) duration_minutes, total_calories);
                // Add the filename to database
                db.gpsAddWorkoutAndFilename(filename, (int) exercise);
                // The database is closed before downsampling starts; the callbacks only receive
                // the exercise id.
                db.close();
                // Before returning, make sure that down sample is done for the graphs
                InteractiveMapActivity.preDownsampleExercise((int) exercise, o2 ->
                        StatsAltSpeedBigActivity.preDownsampleExerciseChart((int) exercise, o ->
                                StatsAltSpeedBigActivity.preDownsampleExerciseLaps((int) exercise, o1 -> onSuccess.call(gps_id)))
                );
                return true;
            } catch (IOException e) {
                // An IOException here can happen after the log was opened or written, so a partial
                // log may exist without a database entry.
                return false;
            }
        }
    }
}
