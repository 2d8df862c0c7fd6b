/*
 * Lets the user pick one of three clock dials. The current dial id arrives in the fragment
 * arguments and checks the matching radio button, each button that becomes checked records its
 * number in dialId, and save passes that number to onSave or, without a callback, pops the back
 * stack.
 */
package device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.R;

import rx.functions.Action1;

public class BeatHRSettingsDialFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the dial id read back in onCreate.
     */
    static final String CLOCK_DIAL_ID = "clock_dial_id";

    /**
     * The dial id goes into the arguments bundle, while the callback is only held in a field.
     */
    public static BeatHRSettingsDialFragment newInstance(int clockDialID, Action1<Integer> onSave){
        BeatHRSettingsDialFragment dialFragment = new BeatHRSettingsDialFragment();
        Bundle args = new Bundle();
        args.putInt(CLOCK_DIAL_ID, clockDialID);

        dialFragment.onSave = onSave;
        dialFragment.setArguments(args);
        return dialFragment;
    }

    View view;
    TextView text;
    Button btnSave;
    RadioButton radioButton1;
    RadioButton radioButton2;
    RadioButton radioButton3;

    Action1<Integer> onSave;
    int dialId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments dialId stays 0, which matches no case in setPreference, so no button
        // starts checked.
        if (getArguments() != null) {
            dialId = getArguments().getInt(CLOCK_DIAL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.fragment_beat_hr_settings_dial, container, false);

        getViewReferences(view);
        // setPreference runs before the listeners are attached, so the initial check does not pass
        // through them; dialId already holds that value.
        setPreference(dialId);
        setFonts();
        setListener();

        return view;
    }

    /**
     * Show current dial preference
     */
    private void setPreference(int dialId) {
        switch (dialId) {
            case 1:
                radioButton1.setChecked(true);
                break;
            case 2:
                radioButton2.setChecked(true);
                break;
            case 3:
                radioButton3.setChecked(true);
                break;
        }
    }

    private void getViewReferences(View v){
        text  = v.findViewById(R.id.dial_text);
        btnSave  = v.findViewById(R.id.dial_btn_save);
        radioButton1  = v.findViewById(R.id.dial_radio_button_1);
        radioButton2  = v.findViewById(R.id.dial_radio_button_2);
        radioButton3  = v.findViewById(R.id.dial_radio_button_3);
    }

    private void setFonts() {
        Fonts.init(getResources());
        text.setTypeface(Fonts.getMediumFont());
        btnSave.setTypeface(Fonts.getBoldFont());
    }

    private void setListener() {
        // Only the button becoming checked writes dialId; uncheck events are ignored.
        radioButton1.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) dialId = 1; });
        radioButton2.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) dialId = 2; });
        radioButton3.setOnCheckedChangeListener((buttonView, isChecked) -> { if (isChecked) dialId = 3; });
        btnSave.setOnClickListener(view -> onBeforeBack());
    }

    /**
     * Reports the selected dial, for example 2 after choosing the second button; without a
     * callback it only leaves the screen.
     */
    public void onBeforeBack(){
        if (onSave != null) onSave.call(dialId);
        else getFragmentManager().popBackStack();
    }
}
