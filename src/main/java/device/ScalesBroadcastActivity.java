/*
 * Reads weighings from a broadcasting Bluetooth scale, computes body composition from them, shows
 * the result and saves it when the user confirms. Each advertisement reaches getZalvotiaDevice,
 * which accepts at most one every 400 ms and handles it on a new worker thread. There it drives
 * the scaleState machine, fills the shared weightData and calls onGetWeightData. When a packet
 * with cmdType 3 carries a nonzero adc, onGetWeightData runs the library body-fat algorithm with
 * sex, age and height from the user profile. It then fills bodyComposition and posts the screen
 * updates to the main thread. The save button checks bodyComposition, writes it to the database,
 * optionally sends it to Google Fit and the user profile, then opens the history screen.
 */
package device;

import zalvotia.net.cn.iweightlibrary.bleprofile.BleProfileServiceReadyActivity;
import zalvotia.net.cn.iweightlibrary.entity.AlgorithmInfo;
import zalvotia.net.cn.iweightlibrary.entity.BM15Data;
import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.BroadData;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;
import zalvotia.net.cn.iweightlibrary.utils.ZalvotiaBleConfig;
import zalvotia.net.cn.iweightlibrary.utils.ParseData;
import zalvotia.net.cn.iweightlibrary.wby.WBYService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import bluetooth.driver.GHWDriverScales;
import bluetooth.driver.annotations.DeviceRepresentation;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.fitness.data.DataType;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import database.BodyComposition;
import database.DatabaseAdapter;
import database.DayData;

import it.brilavik.golife.Fonts;
import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.GoogleApiClientClass;
import it.brilavik.golife.R;
import it.brilavik.golife.menu.UserProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;

import timber.log.Timber;

import utils.CustomTypefaceSpan;
import utils.DateTimeManager;
import utils.Measurements.UnitsConverter;
import utils.UnitLocale;

/**
 * Scanning starts in onCreate and onResume and stops in onPause, onStop and onDestroy. Only the
 * broadcast callback and the weight callback carry logic; the other service callbacks are left
 * empty.
 */
public class ScalesBroadcastActivity extends BleProfileServiceReadyActivity {

	private TextView mInfoPeso;
	private TextView mInfoBmiBmr;
	private TextView mInfoCondizioneFisica;
	private TextView mLabelMassaGrassa,mLabelMassaMagra;
	private TextView mGrassoAddominaleValue, mMuscoliValue, mMassaOsseaValue, mAcquaValue;
	private TextView mGrassoAddominaleText, mMuscoliText, mMassaOsseaText, mAcquaText;
	private Button mSalvaMisurazioneBtn;
	private DatabaseAdapter mDatabaseHelper;
	private PieChart pieChart;
	private DecoView addomeChart, acquaChart, muscoliChart, ossaChart;
	private BodyComposition bodyComposition;
	private UserProfile userProfile;
	private GoogleApiClientClass googleApiClientClass;
	private TextView mDataCollectingText;
	private ProgressBar progressDati;
	/**
	 * Main-looper handler that owns the 15-second reminder toast. The reminder is cancelled once
	 * loading starts or the screen is paused, stopped or destroyed.
	 */
	private Handler timeoutHandler;
	/**
	 * NO_WEIGHT waits for a nonzero weight, and WAITING_BODYFAT holds while interim weight packets
	 * arrive. MEASUREMENT_COMPLETE is set once composition has been computed. ERROR_MEASUREMENT is
	 * set when a final packet has adc 0. Both of the last two states fall back to NO_WEIGHT on the
	 * next packet whose cmdType is not 3.
	 */
	private enum ScaleState {
		NO_WEIGHT,
		WAITING_BODYFAT,
		MEASUREMENT_COMPLETE,
		ERROR_MEASUREMENT
	}
	/**
	 * Read and written from the broadcast worker threads rather than the main thread.
	 */
	private ScaleState scaleState = ScaleState.NO_WEIGHT;
	/**
	 * One instance is reused for every accepted broadcast: its fields are overwritten each time
	 * and then passed to onGetWeightData.
	 */
	private WeightData weightData = new WeightData();
	/**
	 * It is set to true only inside showErrorMeasurement and is not reset, so the adc-0 error
	 * branch acts only once for the life of this activity.
	 */
	private boolean errorShown = false;
	private Context context=this;
	/**
	 * Time in milliseconds of the last accepted broadcast, used by the 400 ms throttle in
	 * getZalvotiaDevice.
	 */
	private long lastWeight = 0;

	/**
	 * Shows the same toast text as showErrorMeasurement. It runs only if
	 * startLoadingForBodyFatData has not removed it within 15 seconds.
	 */
	private Runnable timeoutRunnable = () ->
		Toast.makeText(context, R.string.device_scales_error_piedi_scalzi, Toast.LENGTH_LONG).show();

	/**
	 * The order matters here. Views must be looked up before fonts, charts and colours are
	 * applied, and Fonts.init must run before setFonts reads the typefaces.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is drawn behind the system bars; the insets listener below pads the root view
		// back out so nothing sits under them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		setContentView(R.layout.fragment_scales_measurement);

		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		//Il colore dello status bar deve essere uguale al colore del fragment

		if (controller != null) {

			controller.setAppearanceLightStatusBars(true);

		}

		View rootLayout = findViewById(android.R.id.content);
		ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

			// Consuming the insets stops them from also reaching child views, which would
			// otherwise be padded a second time.
			return WindowInsetsCompat.CONSUMED;
		});
		// onResume also calls startScan right after onCreate, so on first launch scanning is
		// requested twice.
		startScan();
		mDatabaseHelper =new DatabaseAdapter(this);

		bodyComposition = new BodyComposition();
		userProfile = new UserProfile();


		// Captured once, so every measurement taken while this screen stays open is dated with the
		// moment it opened, not the moment of weighing.
		data = new LocalDateTime();
		// The serial of this day row is the key that updateWeight and updateDailyAvgWeight write
		// to.
		dayData = DayData.openDay(data.toDate(),this,false);
		Fonts.init(getResources());

		timeoutHandler=new Handler(Looper.getMainLooper());

		// If no nonzero weight arrives within 15000 ms, the reminder toast appears.
		timeoutHandler.postDelayed(timeoutRunnable, 15000);
		// googleApiClientClass stays null unless Google Fit is installed; the save handler reaches
		// it only after isGoogleApiAccessible returns true.
		if (GoogleApiClientClass.isGoogleFitInstalled()) {
			googleApiClientClass = GoogleApiClientClass.getInstance().initializeGoogleApiClient(this, this);
		}

		getViewsReferences();
		setFonts();
		initPieChart();
		initCircleCharts();
		setCircleColors();

		mSalvaMisurazioneBtn.setOnClickListener(v -> {
			// The weight is in kilograms because onGetWeightData divides the raw value by 10. For
			// example, 72.4 kg with a BMI of 23.1 is saved, while 25.0 kg, or a weight with BMI 0
			// because no final packet arrived, shows the error toast.
			if(!(bodyComposition.getWeight() >= 30 && bodyComposition.getWeight() <= 180 && bodyComposition.getBmi() > 0)) {
				Toast.makeText(this,"misurazione errata",Toast.LENGTH_SHORT).show();
				return;
			}
			saveDataInDb();
			if (GoogleApiClientClass.isGoogleApiAccessible() && googleApiClientClass.isGoogleClientConnected()) {
				// The upload runs off the main thread and reads the date of the last stored
				// weight, so it depends on saveDataInDb having inserted the row just before.
				new SaveWeightToGoogleFit().execute();
			}
			//aggiorna il peso nel profilo utente
			userProfile.setPeso(this,bodyComposition.getWeight());

			//salva il peso nel giorno
			mDatabaseHelper.open();
			mDatabaseHelper.updateWeight(dayData.getSerial(),bodyComposition.getWeight());
			mDatabaseHelper.close();

			// The history screen is opened on top, and this activity is not finished.
			startActivity(new Intent(this, ScalesHistoryActivity.class));

		});


	}

	/**
	 * This must run before any method that touches the view fields, because they stay null until
	 * then.
	 */
	private void getViewsReferences(){
		pieChart = findViewById(R.id.measurement_fragment_scales_piechart);

		acquaChart = findViewById(R.id.measurement_fragment_scales_acqua_chart);
		addomeChart = findViewById(R.id.measurement_fragment_scales_addome_chart);
		muscoliChart = findViewById(R.id.measurement_fragment_scales_muscoli_chart);
		ossaChart = findViewById(R.id.measurement_fragment_scales_ossa_chart);

		mInfoPeso = findViewById(R.id.measurement_fragment_scales_misurazione_info_peso);
		mInfoBmiBmr = findViewById(R.id.measurement_fragment_scales_misurazione_info_bmi_bmr);
		mInfoCondizioneFisica = findViewById(R.id.measurement_fragment_scales_misurazione_info_condizione_fisica);
		mLabelMassaGrassa = findViewById(R.id.measurement_fragment_scales_misurazione_massagrassa);
		mLabelMassaMagra = findViewById(R.id.measurement_fragment_scales_misurazione_massamagra);
		mGrassoAddominaleValue = findViewById(R.id.measurement_fragment_scales_misurazione_grassoaddominale_value);
		mMuscoliValue = findViewById(R.id.measurement_fragment_scales_misurazione_muscoli_value);
		mMassaOsseaValue = findViewById(R.id.measurement_fragment_scales_misurazione_massaossea_value);
		mAcquaValue = findViewById(R.id.measurement_fragment_scales_misurazione_acqua_value);
		mGrassoAddominaleText = findViewById(R.id.measurement_fragment_scales_misurazione_grassoaddominale_text);
		mMuscoliText = findViewById(R.id.measurement_fragment_scales_misurazione_muscoli_text);
		mMassaOsseaText = findViewById(R.id.measurement_fragment_scales_misurazione_massaossea_text);
		mAcquaText = findViewById(R.id.measurement_fragment_scales_misurazione_acqua_text);
		progressDati = findViewById(R.id.progress_dati);
		mDataCollectingText =findViewById(R.id.label_loading_data);
		mSalvaMisurazioneBtn = findViewById(R.id.measurement_fragment_scales_salvamisurazione_btn);


	}

	private void setFonts(){
		Typeface mediumFont = Fonts.getMediumFont();
		Typeface regularFont = Fonts.getRegularFont();
		Typeface lightFont = Fonts.getLightFont();

		mInfoPeso.setTypeface(mediumFont);
		mInfoBmiBmr.setTypeface(mediumFont);
		mInfoCondizioneFisica.setTypeface(mediumFont);
		mLabelMassaGrassa.setTypeface(regularFont);
		mLabelMassaMagra.setTypeface(regularFont);
		mGrassoAddominaleValue.setTypeface(mediumFont);
		mMuscoliValue.setTypeface(mediumFont);
		mMassaOsseaValue.setTypeface(mediumFont);
		mAcquaValue.setTypeface(mediumFont);
		mGrassoAddominaleText.setTypeface(regularFont);
		mMuscoliText.setTypeface(regularFont);
		mMassaOsseaText.setTypeface(regularFont);
		mAcquaText.setTypeface(regularFont);
		mSalvaMisurazioneBtn.setTypeface(lightFont);
	}

	/**
	 * Also called by resetState to blank the chart. Passing null data together with an empty
	 * no-data text leaves an empty area rather than a placeholder message.
	 */
	private void initPieChart() {
		pieChart.setData(null);
		pieChart.setNoDataText("");

		pieChart.setUsePercentValues(true);

		pieChart.setExtraOffsets(0,0,0,0);

		pieChart.getDescription().setEnabled(false);
		pieChart.setDrawSliceText(false);
		pieChart.setDrawCenterText(false);
		pieChart.setDrawEntryLabels(false);
		pieChart.setDrawSlicesUnderHole(false);
		pieChart.setDrawHoleEnabled(false);

		pieChart.getLegend().setEnabled(false);

		pieChart.setDragDecelerationFrictionCoef(0.95f);

		// An angle of 270 degrees starts the first slice at the top of the circle.
		pieChart.setRotationAngle(270);
		pieChart.setRotationEnabled(false);
		pieChart.setHighlightPerTapEnabled(false);

		pieChart.invalidate();
	}

	/**
	 * Each ring gets a fully transparent series on a 0 to 100 range, starting at 100 and hidden at
	 * first. resetState calls this again.
	 */
	private void initCircleCharts(){
		// Converts a 14 dp stroke to pixels for the current screen density.
		float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, getResources().getDisplayMetrics());
		acquaChart.addSeries(
				new SeriesItem.Builder(Color.argb(0, 104, 199, 237))
						.setRange(0f, 100f, 100f)
						.setInitialVisibility(false)
						.setLineWidth(lineWidth)
						.setCapRounded(false)
						.build());

		addomeChart.addSeries(
				new SeriesItem.Builder(Color.argb(0, 191, 20, 33))
						.setRange(0f, 100f, 100f)
						.setInitialVisibility(false)
						.setLineWidth(lineWidth)
						.setCapRounded(false)
						.build());

		ossaChart.addSeries(
				new SeriesItem.Builder(Color.argb(0, 89, 88, 88))
						.setRange(0f, 100f, 100f)
						.setInitialVisibility(false)
						.setCapRounded(false)
						.setLineWidth(lineWidth)
						.build());

		muscoliChart.addSeries(
				new SeriesItem.Builder(Color.argb(0, 135, 135, 135))
						.setRange(0f, 100f, 100f)
						.setInitialVisibility(false)
						.setLineWidth(lineWidth)
						.setCapRounded(false)
						.build());
	}

	/**
	 * Each value TextView must have a GradientDrawable background in the layout, or the cast fails
	 * when the screen is created.
	 */
	private void setCircleColors(){
		((GradientDrawable) mGrassoAddominaleValue.getBackground())
				.setColor(ContextCompat.getColor(this,R.color.scales_cerchio_rosso));
		((GradientDrawable) mMuscoliValue.getBackground())
				.setColor(ContextCompat.getColor(this, R.color.scales_cerchio_grigio_chiaro));
		((GradientDrawable) mMassaOsseaValue.getBackground())
				.setColor(ContextCompat.getColor(this, R.color.scales_cerchio_grigio_scuro));
		((GradientDrawable) mAcquaValue.getBackground())
				.setColor(ContextCompat.getColor(this, R.color.scales_cerchio_azzurro));
	}

	@Override
	protected void onServiceBinded(WBYService.WBYBinder binder) {

	}

	@Override
	protected void onServiceUnbinded() {

	}

	//TODO aggiungere i test -> smettere di usare librerie

	private void setPeso(){
		// In metric mode the weight is shown with one decimal in the default locale, so 72.46
		// becomes "72.5kg", or "72,5kg" with a comma locale. Otherwise it is converted to whole
		// pounds.
		if(UnitLocale.isMetric(null)){
			String peso = String.format(Locale.getDefault(),"%.1f",bodyComposition.getWeight());
			SpannableString ultimaUnita = new SpannableString("kg");

			// The second argument set to true makes 22 a size in dip, so the unit is drawn in a
			// fixed size next to the number.
			ultimaUnita.setSpan(new AbsoluteSizeSpan(22,true), 0, ultimaUnita.length(), 0);
			ultimaUnita.setSpan(new CustomTypefaceSpan("",Fonts.getLightFont()),0,ultimaUnita.length(),0);
			mInfoPeso.setText(TextUtils.concat(peso,ultimaUnita));
		}else{
			int lbs = UnitsConverter.kgToPoundsInt(bodyComposition.getWeight());
			SpannableString ultimaUnita = new SpannableString("lb");
			ultimaUnita.setSpan(new AbsoluteSizeSpan(22,true), 0, ultimaUnita.length(), 0);
			ultimaUnita.setSpan(new CustomTypefaceSpan("",Fonts.getLightFont()),0,ultimaUnita.length(),0);
			mInfoPeso.setText(TextUtils.concat(String.valueOf(lbs),ultimaUnita));
		}
	}

	/**
	 * A BMI of 18.5 counts as the lowest band and 25.0 as the middle one, while 25.01 is the
	 * highest. A NaN BMI matches no branch and leaves the text unchanged.
	 */
	private void setCondizioneFisica(){
		if(bodyComposition.getBmi() <= 18.5){
			mInfoCondizioneFisica.setText(getString(R.string.device_scales_sottopeso));
		}else if (bodyComposition.getBmi() > 18.5 && bodyComposition.getBmi() <= 25){
			mInfoCondizioneFisica.setText(getString(R.string.device_scales_normopeso));
		}else if (bodyComposition.getBmi() > 25){
			mInfoCondizioneFisica.setText(getString(R.string.device_scales_sovrappeso));
		}
	}

	/**
	 * Lean mass is shown as the rest of 100 percent: a fat figure of 22.3 gives a lean figure of
	 * 77.7.
	 */
	private void setMassaMagraGrassa(){
		float massaMagra = 100 - (bodyComposition.getTotalFat());

		String massaGrassa = String.format(Locale.getDefault(),"%.1f",bodyComposition.getTotalFat());

		String massaMagraPercentuale = String.format(Locale.getDefault(),"%.1f",massaMagra);

		String massaGrassaStringa = getString(R.string.device_scales_massa_grassa_duepunti);
		String massaMagraStringa = getString(R.string.device_scales_massa_magra_duepunti);

		mLabelMassaGrassa.setText(massaGrassaStringa.concat(" ").concat(massaGrassa).concat("%"));
		mLabelMassaMagra.setText(massaMagraStringa.concat(" ").concat(String.valueOf(massaMagraPercentuale)).concat("%"));

	}

	/**
	 * The rings start hidden in initCircleCharts and become visible here. The doubled percent sign
	 * in the format prints a literal percent sign after the value.
	 */
	private void setCerchi(){
		acquaChart.setVisibility(View.VISIBLE);
		muscoliChart.setVisibility(View.VISIBLE);
		ossaChart.setVisibility(View.VISIBLE);
		addomeChart.setVisibility(View.VISIBLE);

		mGrassoAddominaleValue.setText(String.format(Locale.getDefault(),"%.1f%%",bodyComposition.getAbdFat()));
		mMuscoliValue.setText(String.format(Locale.getDefault(),"%.1f%%",bodyComposition.getMuscle()));
		mAcquaValue.setText(String.format(Locale.getDefault(),"%.1f%%",bodyComposition.getWater()));

		if(UnitLocale.isMetric(null)){
			// Bone mass is shown in kilograms with one decimal, or as whole pounds in non-metric
			// mode.
			mMassaOsseaValue.setText(String.format(Locale.getDefault(),"%.1fkg",bodyComposition.getBoneMass()));
		}else{
			mMassaOsseaValue.setText(String.format(Locale.getDefault(),"%dlb",UnitsConverter.kgToPoundsInt(bodyComposition.getBoneMass())));
		}

	}

	private void setBmiBmr(){
		String bmi = String.format(Locale.getDefault(),"%.1f", bodyComposition.getBmi());
		// BMR is truncated, not rounded: 1523.8 is shown as 1523.
		String bmr = String.valueOf((int)bodyComposition.getBmr());
		mInfoBmiBmr.setText(TextUtils.concat("BMI - ", bmi, " / BMR - ", bmr, " KCal"));
	}

	/**
	 * The first slice is the lean share (100 minus fat) in green and the second is the fat share
	 * in grey, so 22.3 gives slices of 77.7 and 22.3.
	 */
	private void setPieChartData(float massaGrassa){
		ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
		yVals1.add(new PieEntry(100 - massaGrassa, 0));
		yVals1.add(new PieEntry(massaGrassa, 1));
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(ContextCompat.getColor(this,R.color.scales_piechart_verde));
		colors.add(ContextCompat.getColor(this,R.color.scales_piechart_grigio));
		dataSet.setColors(colors);
		PieData data = new PieData(dataSet);
		data.setDrawValues(false);
		pieChart.setData(data);
		pieChart.invalidate();
	}

	DayData dayData;
	LocalDateTime data;
	/**
	 * Inserts the full measurement, then updates the day's weight and daily average and reads the
	 * recent measurements. All of this happens before the connection is closed. The rest only
	 * builds the analytics event.
	 */
	private void saveDataInDb() {

			mDatabaseHelper.open();
			mDatabaseHelper.insertScalesMisurazione(
					bodyComposition.getDate(), bodyComposition.getDay(),
					bodyComposition.getMonth(), bodyComposition.getYear(),
					bodyComposition.getWeight(), bodyComposition.getBmi(),
					bodyComposition.getBmr(), bodyComposition.getTotalFat(),
					bodyComposition.getSubcFat(), bodyComposition.getAbdFat(),
					bodyComposition.getMuscle(), bodyComposition.getProtein(),
					bodyComposition.getWater(), bodyComposition.getBoneMass(),
					bodyComposition.getImpendance());
			int serial = dayData.getSerial();
			float weight = bodyComposition.getWeight();
			mDatabaseHelper.updateWeight(serial, weight);
			mDatabaseHelper.updateDailyAvgWeight(dayData.getSerial(), data);
			// Must be read before close, because the comparison below uses its first two entries.
			ArrayList<BodyComposition> bodyCompositionList = mDatabaseHelper.getLastsBodyCompositionMeasurement();
			mDatabaseHelper.close();

			//send to firebase analytics
			double bmi = bodyComposition.getBmi();
			String weight_range;

			// Same BMI bands as setCondizioneFisica; the empty fallback is reached only when the
			// BMI is NaN.
			if(bmi <= 18.5){
				weight_range = "Underweight";
			}else if (bmi > 18.5 && bmi <= 25){
				weight_range = "Normal";
			}else if (bmi > 25){
				weight_range = "Overweight";
			}else {
				weight_range = "";
			}

			// The device name comes from the annotation on the driver class, not from the scanned
			// device.
			String device_name = GHWDriverScales.class.getAnnotation(DeviceRepresentation.class).name();

			float previousWeight = 0;
			// With only one stored measurement the previous weight stays 0, so the difference
			// equals the whole weight and is reported as a gain.
			if (bodyCompositionList.size() >= 2){
				previousWeight = bodyCompositionList.get(1).getWeight();
			}
			float stability = bodyCompositionList.get(0).getWeight() - previousWeight;

			String wdifferenceRange;

			// Differences within 0.3 either way count as stable. For example, 72.4 against 72.9
			// gives -0.5, which is a loss, while a difference of 0.2 is stable. The last branch is
			// reached only for NaN.
			if (stability >= -0.3f && stability <= 0.3f){
				wdifferenceRange =  "Stable";
			} else if (stability < -0.3f){
				wdifferenceRange =  "Loss";
			}else if (stability > 0.3f){
				wdifferenceRange =  "Gain";
			}else {
				wdifferenceRange =  "";
			}

		Bundle b = new Bundle();
		b.putString("weight_device_name", device_name);
		b.putString("weight_range", weight_range);
		b.putString("weight_difference", wdifferenceRange);
		GoLifeApplication.sendFireBaseAnalyticsEvent("new_weight",b);

	}

	/**
	 * Runs on the broadcast worker thread. The weight display is refreshed on every call, even in
	 * the error state, before the state checks run.
	 */
	@Override
	protected void onGetWeightData(final WeightData weightData) {
		if(weightData == null){
			return;
		}
		// The raw weight is in tenths of a kilogram, so 724 becomes 72.4.
		bodyComposition.setWeight((float)weightData.getWeight()/10);

		runOnUiThread(() -> {
			setPeso();
			Timber.d("Peso settato");
		});

		if(scaleState == ScaleState.ERROR_MEASUREMENT){
			return;
		}
		// A zero weight while waiting means the user has stepped off, so the loader is hidden and
		// the cycle starts again.
		if(scaleState == ScaleState.WAITING_BODYFAT){
			if(weightData.getWeight() == 0){
				Timber.d("spostato dalla bilancia");
				cancelLoadingForBodyFatData();
				scaleState = ScaleState.NO_WEIGHT;
				return;
			}
		}
		// Any packet with a cmdType other than 3 is treated as an interim weight. Only cmdType 3
		// leads to the composition calculation.
		if(weightData.getCmdType() != 3){
			scaleState = ScaleState.WAITING_BODYFAT;

		}
		else if(weightData.getCmdType() == 3){
			// Negative adc values are ignored entirely: no state change and no calculation.
			if(weightData.getAdc() >= 0){
				// adc 0 means no impedance reading (e.g. shoes on)
				if(weightData.getAdc() == 0){
					if(!errorShown){
						Timber.d("mostro errore");
						scaleState = ScaleState.ERROR_MEASUREMENT;
						showErrorMeasurement();
						cancelLoadingForBodyFatData();
						runOnUiThread(this::resetState);
					}
					return;
				}
				// Once complete, repeated final packets are skipped, so composition is computed
				// once per weighing.
				if(scaleState == ScaleState.MEASUREMENT_COMPLETE){
					return;
				}
				//TODO creare cache dei dati
				int sex = userProfile.getSesso(this).contains("Male") ? 1 : 2;
				int age = DateTimeManager.getAgeFromBirthday(userProfile.getDataDiNascita(GoLifeApplication.getContext()));
				int height = userProfile.getAltezza(this);
				// The calculation has two steps. First the scale data is combined with the
				// profile. Then its weight is turned into a kilogram string using its decimal
				// info, parsed back to a double, and passed with the adc to the algorithm.
				BodyFatData bm15BodyFatData = ZalvotiaBleConfig.getBM15BodyFatData(weightData, sex, age, height);
				cn.net.zalvotia.algorithmutil.BodyFatData _bodyFatData = ZalvotiaBleConfig.getBodyFatData(0, bm15BodyFatData.getSex(), bm15BodyFatData.getAge(), Double.parseDouble(ParseData.getKgWeight(bm15BodyFatData.getWeight(), bm15BodyFatData.getDecimalInfo())), bm15BodyFatData.getHeight(), bm15BodyFatData.getAdc());

				// Every measurement takes its date from the timestamp captured in onCreate.
				bodyComposition.setDate(data);
				bodyComposition.setDay(data.getDayOfMonth());
				bodyComposition.setMonth(data.getMonthOfYear());
				bodyComposition.setYear(data.getYear());
				bodyComposition.setBmi((float) _bodyFatData.getBmi());
				bodyComposition.setBmr(_bodyFatData.getBmr());
				bodyComposition.setTotalFat((float) _bodyFatData.getBfr());
				bodyComposition.setImpendance(bm15BodyFatData.getAdc());
				bodyComposition.setSubcFat((float) _bodyFatData.getSfr());
				bodyComposition.setMuscle((float) _bodyFatData.getRom());
				bodyComposition.setAbdFat(_bodyFatData.getUvi());
				bodyComposition.setBoneMass((float) _bodyFatData.getBm());
				bodyComposition.setWater((float) _bodyFatData.getVwc());
				bodyComposition.setProtein((float) _bodyFatData.getPp());

				// The views are changed only on the main thread. scaleState is set to complete
				// right away on this worker thread, before these updates have run.
				runOnUiThread(() -> {
					setCondizioneFisica();
					setCerchi();
					setBmiBmr();
					setMassaMagraGrassa();
					float bodyFatPercent = (float) _bodyFatData.getBfr() ;
					setPieChartData(bodyFatPercent);
				});
				scaleState = ScaleState.MEASUREMENT_COMPLETE;
				Timber.d("pesata completa");
			}
		}
	}

	@Override
	protected void onGetResult(int i, String s) {

	}

	@Override
	protected void onGetSettingStatus(int i) {

	}

	@Override
	protected void onGetAlgorithmInfo(AlgorithmInfo algorithmInfo) {

	}

	@Override
	protected void onGetDecimalInfo(DecimalInfo decimalInfo) {

	}

	/**
	 * The 400 ms throttle compares against lastWeight, but lastWeight is stored only once the new
	 * thread runs. So two broadcasts close together can both pass before it updates.
	 */
	@Override
	protected void getZalvotiaDevice(final BroadData broadData) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastWeight > 400) {
			new Thread(){
				@Override
				public void run() {
					super.run();
					lastWeight = currentTime;
					Timber.d("getZalvoTiaDevice");
					if(broadData == null){
						return;
					}
					if(broadData.getSpecificData() == null){
						return;
					}
					// Only device type 15 is handled; any other advertisement is dropped.
					if(broadData.getDeviceType() != 15){
						return;
					}
					BM15Data bm15Data = ZalvotiaBleConfig.getBm15Data(broadData.getAddress(), broadData.getSpecificData());
					final int cmdType = bm15Data.getAgreementType();

					// After a finished weighing, the first packet whose cmdType is not 3 clears
					// the display and starts a fresh cycle. The display reset is posted to the
					// main thread while the state changes at once.
					if(scaleState == ScaleState.MEASUREMENT_COMPLETE && cmdType != 3){
						runOnUiThread(() -> resetState());
						scaleState = ScaleState.NO_WEIGHT;
					}
					// Leaving the error state only changes the state; the display is not reset
					// here.
					if(scaleState == ScaleState.ERROR_MEASUREMENT && cmdType != 3){
						Timber.d("error recover");
						scaleState = ScaleState.NO_WEIGHT;
					}
					// A zero weight in NO_WEIGHT is dropped before weightData is touched. The
					// first nonzero weight starts the loader and cancels the reminder.
					if (scaleState == ScaleState.NO_WEIGHT) {
						if(bm15Data.getWeight() == 0){
							return;
						}
						scaleState = ScaleState.WAITING_BODYFAT;

						startLoadingForBodyFatData();
					}
					weightData.setAdc(bm15Data.getAdc());
					weightData.setCmdType(bm15Data.getAgreementType());
					weightData.setDeviceType(broadData.getDeviceType());
					// This fixed decimal info travels with weightData and is what the kilogram
					// conversion in onGetWeightData reads.
					weightData.setDecimalInfo(new DecimalInfo(1, 1, 1, 1, 1, 1));
					weightData.setWeight(bm15Data.getWeight());
					weightData.setTemp(bm15Data.getTemp()); //TODO capire se creare info per altri dati acquisibili nella sbs ultime 4 misurazioni e status
					// Called directly on this worker thread, so onGetWeightData must post any view
					// change through runOnUiThread.
					onGetWeightData(weightData);
				}
			}.start();
		}
	}

	/**
	 * Removing the reminder here means the 15-second toast appears only if no weighing has
	 * started.
	 */
	private void startLoadingForBodyFatData() {
		 runOnUiThread(() -> {
			progressDati.setVisibility(View.VISIBLE);
			mDataCollectingText.setVisibility(View.VISIBLE);
			timeoutHandler.removeCallbacks(timeoutRunnable);
			 Timber.d("show loading");
		});
	}

	private void cancelLoadingForBodyFatData() {
		runOnUiThread(() ->  {
			progressDati.setVisibility(View.GONE);
			mDataCollectingText.setVisibility(View.GONE);
			Timber.d("stop loading");
		});
	}

	/**
	 * errorShown becomes true only when this runnable runs on the main thread, while it is checked
	 * on the worker thread in onGetWeightData.
	 */
	private void showErrorMeasurement() {
		runOnUiThread(() ->  {
			errorShown = true;
			Toast.makeText(context, R.string.device_scales_error_piedi_scalzi, Toast.LENGTH_LONG).show();
		});
	}

	/**
	 * Must run on the main thread, and both callers post it there. It replaces bodyComposition
	 * with a zero weight, then redraws the weight, the fat and lean labels, the pie chart and the
	 * rings from that empty object.
	 */
	private void resetState(){
		bodyComposition = new BodyComposition();
		bodyComposition.setWeight(0f);
		setPeso();
		setMassaMagraGrassa();
		initPieChart();
		initCircleCharts();
	}

	@Override
	protected void onError(String s, int i) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the scanning that onPause stops.
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onStop and onDestroy repeat this cleanup; removing a runnable that is no longer queued
		// has no effect.
		timeoutHandler.removeCallbacks(timeoutRunnable);
		stopScan();
	}

	@Override
	protected void onStop() {
		super.onStop();
		timeoutHandler.removeCallbacks(timeoutRunnable);
		stopScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeoutHandler.removeCallbacks(timeoutRunnable);
		stopScan();
	}

	private int skipCallbackIndex = 0;

	@Override
	protected void onGetFatData(boolean b, BodyFatData fatData) {
	}

	/**
	 * Sends the current bodyComposition weight dated with the last weight stored in the database.
	 * The database access happens here, off the main thread.
	 */
	private class SaveWeightToGoogleFit extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {

			mDatabaseHelper.open();
			LocalDateTime dateLastWeight = mDatabaseHelper.getDateLastWeight();
			mDatabaseHelper.close();
			Date date = dateLastWeight.toDate();
			GoogleApiClientClass.getInstance().saveStatToGoogleFit(bodyComposition.getWeight(), DataType.TYPE_WEIGHT, date);
			return null;
		}
	}


}
