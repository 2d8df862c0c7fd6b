package it.brilavik.golife.main;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import bluetooth.driver.GHWDriverBeatGPSColHR;
import com.google.android.gms.maps.OnMapReadyCallback;

import database.DatabaseAdapter;
import database.DayData;

import device.RecyclerItemClickListener;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.menu.UserProfile;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimerTask;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class CoreFragment extends Fragment
        implements
        OnMapReadyCallback,
        LocationListener {
    private ItemAdapter adapter;
    private Context context;
    private ConstraintLayout layoutDownToClose;
    private TextView numberGlassDrank;

    private TextView numberGlassToDrink;
    private UserProfile userProfile;

    private int valueOfYourGlass;
    private DatabaseAdapter mDatabaseAdapter;
    // CONTENUTO LAYOUT ACQUA //

    private float valueGoalDrank = 0.0f;
    private float valueDrank = 0.0f;
    DayData dataDay = null;
    PublishSubject<Integer> updateBmr;
    Subscription subBack;
    WaterAdapter waterAdapter;
    RecyclerView rvWaterGlass;
    private LinearLayout layoutWaterTwoGlass;
    private TextView textWaterLinear;

    private void refreshDeviceList()
    {
        final GHardwareManager manager = GHardwareManager.instance();
        adapter.clear();
        for(GHWDeviceHandle h : manager.getDevicesInRange())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(true);
            item.setPaired(false);
            item.setMac(h.getDeviceAddress());
            adapter.appendItem(item);
        }
        for(GHWDeviceHandle h : manager.getDevicesPaired())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(true);
            item.setPaired(true);
            item.setMac(h.getDeviceAddress());
            if (h.getDriverClass().equals(GHWDriverBeatGPSColHR.class)) {
                if (userProfile.isRunmateFirmwareUpgrade(context)) {
                    item.setToUpgrade(true);
                }
            }
            adapter.appendItem(item);
        }
        for(GHWDeviceHandle h : manager.getDevicesOffline())
        {
            final ItemModel item = new ItemModel(getString(h.deviceRepresentation().titleId()));
            item.setPicture(h.deviceRepresentation().iconId());
            item.setVisible(false);
            item.setPaired(true);
            item.setMac(h.getDeviceAddress());
            if (h.getDriverClass().equals(GHWDriverBeatGPSColHR.class)) {
                if (userProfile.isRunmateFirmwareUpgrade(context)) {
                    item.setToUpgrade(true);
                }
            }
            adapter.appendItem(item);
        }
        adapter.notifyDataSetChanged();
    }
    NumberFormat formatter2;

    private void setGlassInLayout(int numGlass, int capacity) {
        waterAdapter.clear();
        final int col;
        if (numGlass % 2 != 0) {
            col = (numGlass / 2) + 1;
        } else {
            col = numGlass / 2;
        }
        int numDrank = (int) (valueDrank / capacity);
        rvWaterGlass.setLayoutManager(new GridLayoutManager(context, col));
        int stop = waterAdapter.getItemCount();
        if (stop != col) {
            while (stop < numGlass) {
                stop++;
                waterAdapter.addElement(new WaterItem(capacity + " " + getString(R.string.food_scale_unit_ml), String.valueOf(stop), false));
            }
            int index = 0;
            while (index < numDrank) {
                waterAdapter.getItem(index).setEmpty(true);
                index++;
            }
            rvWaterGlass.setAdapter(waterAdapter);
        }
    }

    private void setListenerWaterLayout() {
        rvWaterGlass.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, position) -> {

            WaterItem item = waterAdapter.getItem(position);
            if (item != null) {

                valueOfYourGlass = userProfile.getGlassWater(context);
                if (item.isEmpty()) {
                    // Primo if per resettare tutte le cucchiare di acqua
                    if (position == 0) {
                        valueDrank = 0.0f;
                    } else {
                        valueDrank = (valueOfYourGlass) * position;
                    }

                    textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").
                            concat(getString(R.string.core_activity_unit_liter)).
                            concat(" / ").
                            concat(formatter2.format(valueGoalDrank / 1000)).
                            concat(" ").concat(getString(R.string.core_activity_unit_liter)));
                    int init = position;
                    while (init < waterAdapter.getItemCount()) {
                        waterAdapter.getItem(init).setEmpty(false);
                        WaterAdapter.ViewHolder holder = (WaterAdapter.ViewHolder) rvWaterGlass.findViewHolderForAdapterPosition(init);
                        holder.numberOfGlass.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.glassFull.setVisibility(View.INVISIBLE);
                        init++;
                    }

                } else {
                    if (valueDrank >= 0) {
                        valueDrank = (position + 1) * valueOfYourGlass;
                        textWaterLinear.setText(formatter2.format(valueDrank / 1000).concat(" ").
                                concat(getString(R.string.core_activity_unit_liter)).
                                concat(" / ").
                                concat(formatter2.format(valueGoalDrank / 1000)).
                                concat(" ").concat(getString(R.string.core_activity_unit_liter)));

                        while (position >= 0) {
                            waterAdapter.getItem(position).setEmpty(true);
                            WaterAdapter.ViewHolder holder = (WaterAdapter.ViewHolder) rvWaterGlass.findViewHolderForAdapterPosition(position);
                            holder.glassFull.setVisibility(View.VISIBLE);
                            holder.numberOfGlass.setTextColor(ContextCompat.getColor(context, R.color.white));
                            position--;
                        }
                    }
                }

                mDatabaseAdapter.open();
                mDatabaseAdapter.updateDayWaterDrank(dataDay.getSerial(), (int) valueDrank);
                mDatabaseAdapter.close();
                dataDay.setDrinkedWater((int) valueDrank);

               layoutDownToClose.setClickable(true);

                if (valueDrank == valueGoalDrank || (valueGoalDrank - valueDrank) < valueOfYourGlass) {
                    rvWaterGlass.setVisibility(View.INVISIBLE);
                    layoutWaterTwoGlass.setVisibility(View.VISIBLE);
                    numberGlassDrank.setText(" - ");
                    numberGlassToDrink.setText(" + ");
                    setListenerWaterTwoGlass();
                }
            }
        }, (view, position) -> {
        }));
    }

    private void openAlertRating(Context context) {
        if (!getFeedback() && (1 > getVersion())) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            if (getDateFeedback() > 0) {
                if ((currentDate - getDateFeedback()) > 432000000L) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogLayout = inflater.inflate(R.layout.alert_dialog_rating, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(),
                            R.style.AlertDialogStyle);
                    final TextView t = dialogLayout.findViewById(R.id.text_rating_app);
                    t.setTypeface(Fonts.getRegularFont());
                    alertDialog.setView(dialogLayout).setTitle(getString(R.string.rating_app_title_alert)).setCancelable(false)
                            .setPositiveButton(getString(R.string.rating_app_yes),
                                    (dialog, which) -> {
                                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(myAppLinkToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                                        }
                                        setVersion(1);
                                        setDateFeedback(-1L);
                                    }).setNeutralButton(getString(R.string.rating_app_later),
                            (dialog, which) -> {
                                setDateFeedback(Calendar.getInstance().getTimeInMillis());
                            }).setNegativeButton(getString(R.string.rating_app_no),
                            (dialog, which) -> {
                                setFeedback(true);
                            });
                    alertDialog.show();
                }
            }
            setDateFeedback(Calendar.getInstance().getTimeInMillis());
        }
    }

    public void startRevealAnimation(View titleView, View animationView) {
        ResizeAnimation resizeAnimation = new ResizeAnimation(animationView);
        resizeAnimation.setStartParams(
                (int) titleView.getX() + (titleView.getHeight()),
                (int) titleView.getX());
        titleView.startAnimation(resizeAnimation);
        resizeAnimation.setFillBefore(true);
    }

    private void setFeedback(boolean feed) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("feed_back", feed);
            edit.apply();
        }
    }

    private boolean getFeedback() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getBoolean("feed_back", false);
    }

    private void setVersion(int version) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("version_feedback", version);
            edit.apply();
        }
    }

    private int getVersion() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getInt("version_feedback", -1);
    }

    private void setDateFeedback(long date) {
        SharedPreferences preferences = GoLifeApplication.instance().getSharedPreferences("it.brilavik.golife.shared_init", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("date_feedback", date);
            edit.apply();
        }
    }

    private long getDateFeedback() {
        return GoLifeApplication.instance().getSharedPreferences
                ("it.brilavik.golife.shared_init", Context.MODE_PRIVATE).getLong("date_feedback", -1L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    private int getCircleValue(float goal, float value) {
        if (goal > 0.0f) {
            return (int) (goal * value / (0.9f * value / 270.0f * 100.0f));
        }
        return 0;
    }

    private float setAngleValueProportional(float point, float maxpoint) {
        // Values up to a tenth of the maximum are drawn as zero
        if (point <= 0.1f * maxpoint) {
            point = 0f;
        }
        if (point >= maxpoint) {
            point = maxpoint;
        }
        point = (0.9f * point);
        if (point == 0 && maxpoint == 0) {
            return 0f;
        }
        // Los limites de las graficas no son completas (270 grados)
        return point / maxpoint * 270.0f;
    }

    private float setAngleValueProportionalCircle(float point, float maxpoint) {
        float point2 = point;
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            point2 = point / maxpoint;
        }
        return point2 * 360.0f;
    }

    private float setPercentValue(float point, float maxpoint) {
        if (point >= maxpoint) {
            point = maxpoint;
        }
        float point2;
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            point2 = point / maxpoint;
        }
        return (point2 * 100.0f);
    }

    private float setProportional(float point, float maxpoint) {
        if (point >= maxpoint) {
            point = maxpoint;
        }
        float point2;
        if (point == 0 && maxpoint == 0) {
            point2 = 0;
        } else {
            point2 = point / maxpoint;
        }

        float percent2 = (point2 * 100.0f);
        if (percent2 > 10) {
            return percent2 - 10;
        }
        return 0.0f;
    }

    @Override
    public void onLocationChanged(final Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }




    private class BTStatusReceiver extends BroadcastReceiver {
        private AlertDialog warning = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    SystemRequirementsActivity.openSystemRequirements(context, "SystemRequirementsActivity.firstAccess", false);
                }
            }
        }
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (subBack != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        () -> {
                            int result = incrementValueBmr();
                            incrementBmrUi(result);
                            updateBmr.onNext(result);

                        });
            }
        }
    }

}
