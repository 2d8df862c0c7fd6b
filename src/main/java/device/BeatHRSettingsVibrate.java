/*
 * Shows a list of vibration styles, saves the one the user taps and makes the connected device
 * vibrate with it as a preview. onCreateView binds the views, installs the click handler and then
 * builds the adapter from the stored style. The click handler reads the adapter and the profile
 * through fields, so it works only after onCreateView has set them. The saveVibration method hands
 * control back through the callback given to newInstance.
 */
package device;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Objects;

import rx.functions.Action1;

public class BeatHRSettingsVibrate extends Fragment {

    /**
     * Callback given to newInstance; saveVibration invokes it with true, and it stays null for
     * instances built another way.
     */
    Action1<Boolean> onSave = null;
    UserProfile userProfile;
    VibrateAdapter vibrateAdapter;
    private ListView list;
    private TextView title;
    private Context context;

    public static BeatHRSettingsVibrate newInstance(Action1<Boolean> onSave) {
        BeatHRSettingsVibrate beatHRSettingsVibrate = new BeatHRSettingsVibrate();
        beatHRSettingsVibrate.onSave = onSave;
        return beatHRSettingsVibrate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflaterLayout = inflater.inflate(R.layout.fragment_beat_hrsettings_vibrate, container, false);

        Fonts.init(getResources());
        context = GoLifeApplication.getContext();
        ArrayList<VibrationItem> itemList = VibrationItem.getVibrationList(context);

        getViewReference(inflaterLayout);
        setFonts();
        setListener();

        // after binding view references and views
        setActivityToolbarTitle(getString(R.string.vibration_title));

        userProfile = new UserProfile();
        // The stored style is passed to the adapter so it can mark the current choice when the
        // list first appears.
        int vibrationStyle = userProfile.getVibrationStyle(context) ;

        vibrateAdapter = new VibrateAdapter(context,
                android.R.layout.simple_spinner_dropdown_item,
                itemList, vibrationStyle);

        list.setAdapter(vibrateAdapter);

        return inflaterLayout;
    }


    private void getViewReference(View inflaterLayout) {

        title = (TextView) inflaterLayout.findViewById(R.id.fragment_vibrate_title);
        list = (ListView) inflaterLayout.findViewById(R.id.fragment_vibrate_list);

    }

    private void setFonts() {
        title.setTypeface(Fonts.getRegularFont());
    }

    /**
     * Throws if the fragment is not attached, and the cast assumes the host is a BeatHRActivity.
     */
    private void setActivityToolbarTitle(String titel) {
        ((BeatHRActivity) Objects.requireNonNull(getActivity())).setToolbarTitle(titel);
    }


    public void saveVibration() {

        // Without a callback, saving does nothing here; the style itself is already stored on each
        // tap.
        if( onSave != null) {
            onSave.call(true);
        }

    }

    private void setListener() {
        list.setOnItemClickListener((parent, view, position, id) -> {

            // getChildAt indexes only the rows currently on screen, so rows past the visible ones
            // return null and are skipped.
            for ( int i = 0 ; i < vibrateAdapter.getCount() ; i++ ){
                if ( list.getChildAt(i) != null ) {
                    list.getChildAt(i).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreyMedium));

            // The tap is persisted immediately, before any save callback, using the tapped item's
            // id.
            userProfile.setVibrationStyle(context, Objects.requireNonNull(vibrateAdapter.getItem(position)).getId());

            BeatHRActivity beatHRActivity = ((BeatHRActivity) getActivity());
            // The device preview is skipped when the fragment is detached; its result callback
            // ignores the outcome.
            if (beatHRActivity != null) {
                    beatHRActivity
                            .getDeviceContainer()
                            .vibrateDevice((Boolean) -> {
                            }, Objects.requireNonNull(vibrateAdapter.getItem(position)).getValue());
            }

        });
    }

}
