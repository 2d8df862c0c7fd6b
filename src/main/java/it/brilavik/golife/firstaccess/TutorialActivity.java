/*
 * Shows a three-page swipeable tutorial through a ViewPager whose adapter creates one
 * Tutorial1Fragment per page, passing the page as a 1-based section number in the fragment
 * arguments. Each fragment picks its image, label, button text and highlighted progress dot from
 * that number, and both its button and its image open FirstAccess1 on any page. The activity draws
 * edge to edge, and each page pads its own root view by the system-bar insets.
 */
package it.brilavik.golife.firstaccess;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.R;

public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_tutorial);

        // Called before the adapter is set, so it has run before any page's onCreateView reads
        // typefaces from Fonts.
        Fonts.init(getResources());

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Dark status-bar icons over the tutorial's light background drawn under the bar.
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }

        // The adapter works on the activity's support fragment manager, which owns and reuses the
        // page fragments.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.container_tutorial);
        mViewPager.setAdapter(sectionsPagerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        GoLifeApplication.sendFireBaseAnalyticsScreen(this, "FUA.Tutorial", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to section numbers 1 to 3; position 2 gives section 3, which
            // the fragment shows with the prossimo button text.
            return Tutorial1Fragment.newInstance(position + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            // Positions outside 0 to 2 have no title.
            return null;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

    /**
     * A fragment showing one step of the tutorial.
     */
    public static class Tutorial1Fragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Kept as fields because coloraPallini reads all three dots, not only the one it
         * highlights.
         */
        TextView tutorialPallino1;
        TextView tutorialPallino2;
        TextView tutorialPallino3;

        /**
         * Public no-argument constructor, required so the framework can recreate the fragment; the
         * section number lives in the arguments, which are restored with it.
         */
        public Tutorial1Fragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static Tutorial1Fragment newInstance(int sectionNumber) {
            Tutorial1Fragment fragment = new Tutorial1Fragment();
            Bundle args = new Bundle();
            // Stored in the arguments rather than a field so the page keeps its number when the
            // fragment is recreated.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);


            Typeface lightFont = Fonts.getLightFont();
            Typeface mediumFont = Fonts.getMediumFont();

            ImageView tutorialImage = rootView.findViewById(R.id.tutorial_image);
            TextView tutorialLabel = rootView.findViewById(R.id.tutorial_label);
            tutorialPallino1 = rootView.findViewById(R.id.tutorial_pallino1);
            tutorialPallino2 = rootView.findViewById(R.id.tutorial_pallino2);
            tutorialPallino3 = rootView.findViewById(R.id.tutorial_pallino3);
            Button tutorialButton = rootView.findViewById(R.id.tutorial_button);

            tutorialLabel.setTypeface(mediumFont);
            tutorialButton.setTypeface(lightFont);

            // Both the button and the image open FirstAccess1 whatever the page, so any page can
            // end the tutorial.
            tutorialButton.setOnClickListener(view -> {
                Intent firstAccessActivityIntent = new Intent(getActivity(), FirstAccess1.class);
                startActivity(firstAccessActivityIntent);
            });

            tutorialImage.setOnClickListener(view -> {
                Intent firstAccessActivityIntent = new Intent(getActivity(), FirstAccess1.class);
                startActivity(firstAccessActivityIntent);
            });

            // getArguments() is only filled for instances made through newInstance; a number
            // outside 1 to 3 takes the default branch and keeps the layout's contents.
            int sectionNumberArg = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (sectionNumberArg) {
                case 1:
                    tutorialImage.setImageResource(R.drawable.image_tutorial_step1);
                    tutorialLabel.setText(getString(R.string.tutorial_label_1));
                    tutorialButton.setText(getString(R.string.tutorial_button_salta));
                    coloraPallini(tutorialPallino1);
                    break;
                case 2:
                    tutorialImage.setImageResource(R.drawable.image_tutorial_step2);
                    tutorialLabel.setText(getString(R.string.tutorial_label_2));
                    tutorialButton.setText(getString(R.string.tutorial_button_salta));
                    coloraPallini(tutorialPallino2);
                    break;
                case 3:
                    tutorialImage.setImageResource(R.drawable.image_tutorial_step3);
                    tutorialLabel.setText(getString(R.string.tutorial_label_3));
                    // Only the last page uses the prossimo text; the first two use salta.
                    tutorialButton.setText(getString(R.string.tutorial_button_prossimo));
                    coloraPallini(tutorialPallino3);
                    break;
                default:
                    break;
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The activity disables decor fitting, so each page adds the top and bottom system-bar
            // insets as padding while keeping its left and right padding; returning CONSUMED stops
            // child views applying them again.
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), systemBarsInsets.top, v.getPaddingRight(), systemBarsInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }

        /**
         * Resets all three dots to light gray, then paints the one whose id matches in green, so
         * exactly one dot is highlighted when pallino is one of the three; for section 2, dot 2 is
         * green and dots 1 and 3 gray. Each dot's background must be a GradientDrawable, or the
         * casts throw ClassCastException.
         */
        private void coloraPallini (TextView pallino) {
            GradientDrawable pallinoDrawable1 = (GradientDrawable) tutorialPallino1.getBackground();
            pallinoDrawable1.setColor(ContextCompat.getColor(getActivity(), R.color.tutorial_light_gray));
            GradientDrawable pallinoDrawable2 = (GradientDrawable) tutorialPallino2.getBackground();
            pallinoDrawable2.setColor(ContextCompat.getColor(getActivity(), R.color.tutorial_light_gray));
            GradientDrawable pallinoDrawable3 = (GradientDrawable) tutorialPallino3.getBackground();
            pallinoDrawable3.setColor(ContextCompat.getColor(getActivity(), R.color.tutorial_light_gray));

            switch (pallino.getId()) {
                case R.id.tutorial_pallino1:
                    pallinoDrawable1.setColor(ContextCompat.getColor(getActivity(), R.color.colorGlobalGreen));
                    break;
                case R.id.tutorial_pallino2:
                    pallinoDrawable2.setColor(ContextCompat.getColor(getActivity(), R.color.colorGlobalGreen));
                    break;
                case R.id.tutorial_pallino3:
                    pallinoDrawable3.setColor(ContextCompat.getColor(getActivity(), R.color.colorGlobalGreen));
                    break;
            }
        }
    }
}
