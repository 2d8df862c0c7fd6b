package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.brilavik.golife.GoLifeApplication;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

import utils.DateTimeManager;

public class BodyComposition {

    /**
     * The context
     */
    private Context context;

    /**
     * Corresponds to the database ID field
     */
    private int id;

    /**
     * The date of the measurements.
     */
    private LocalDateTime date;

    /**
     * The day of the date of the measurements.
     */
    private int day;

    /**
     * The month of the date of the measurements.
     */
    private int month;

    /**
     * The year of the date of the measurements.
     */
    private int year;

    /**
     * The weight.
     */
    private float weight;

    /**
     * The BMI (body mass index).
     */
    private float bmi;

    /**
     * The BMR (basal metabolic rate).
     */
    private float bmr;

    /**
     * The total fat in the body.
     */
    private float totalFat;

    /**
     * The subcutaneous fat.
     */
    private float subcFat;

    /**
     * The abdominal fat.
     */
    private float abdFat;

    /**
     * The muscle value.
     */
    private float muscle;

    /**
     * The protein value.
     */
    private float protein;

    /**
     * The water in the body of the user.
     */
    private float water;

    /**
     * The bone mass in the body.
     */
    private float boneMass;

    /**
     * Impendance value.
     */
    private float impendance;

    /**
     * Create an empty object.
     */
    public BodyComposition() {

    }

    /**
     * Initialize the object.
     * @param context The context from where is called
     * @param cursor The cursor positioned on a body composition history row
     */
    BodyComposition(Context context, Cursor cursor) {
        // The cursor must already be on a row and must carry every column read below, since each
        // value is fetched by column name.
        this.context = context;

        // Convert the datetime string to a DateTime object
        LocalDateTime date = DateTimeManager.convertStringToLocalDateTime(
                cursor.getString(cursor.getColumnIndex("date")));

        // Apply all the setters
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        // Each setter returns this, so the whole row is applied in one chain.
        setDate(date)
        .setDay(cursor.getInt(cursor.getColumnIndex("day")))
        .setMonth(cursor.getInt(cursor.getColumnIndex("month")))
        .setYear(cursor.getInt(cursor.getColumnIndex("year")))
        .setWeight(cursor.getFloat(cursor.getColumnIndex("weight")))
        .setBmi(cursor.getFloat(cursor.getColumnIndex("bmi")))
        .setBmr(cursor.getFloat(cursor.getColumnIndex("bmr")))
        .setTotalFat(cursor.getFloat(cursor.getColumnIndex("total_fat")))
        .setSubcFat(cursor.getFloat(cursor.getColumnIndex("subc_fat")))
        .setAbdFat(cursor.getFloat(cursor.getColumnIndex("abd_fat")))
        .setMuscle(cursor.getFloat(cursor.getColumnIndex("muscle")))
        .setProtein(cursor.getFloat(cursor.getColumnIndex("protein")))
        .setWater(cursor.getFloat(cursor.getColumnIndex("water")))
        .setBoneMass(cursor.getFloat(cursor.getColumnIndex("bone_mass")))
        .setImpendance(cursor.getFloat(cursor.getColumnIndex("impendance")));
    }

    /**
     * Builds one object holding the mean of each measurement across the records, tagged with the
     * given date. Id, day, month and year are left at 0.
     */
    public static BodyComposition averageFromRecords(ArrayList<BodyComposition> bodyComposition, LocalDateTime date) {
        // Create a generic object
        BodyComposition result = new BodyComposition();

        // Set the date
        result.date = date;
        // Impendance is never summed or divided, so an average always reports 0 for it, whatever
        // the records hold.
        result.impendance = 0;

        // If there are records
        if(!bodyComposition.isEmpty()) {
            // The sums start from the float defaults of 0. For example, weights of 70 and 72 sum
            // to 142.
            for(BodyComposition b : bodyComposition) {
                result.weight += b.weight;
                result.bmi += b.bmi;
                result.bmr += b.bmr;
                result.totalFat += b.totalFat;
                result.subcFat += b.subcFat;
                result.abdFat += b.abdFat;
                result.muscle += b.muscle;
                result.protein += b.protein;
                result.water += b.water;
                result.boneMass += b.boneMass;
            }

            // Calculate the average on each param
            result.weight /= bodyComposition.size();
            result.bmi /= bodyComposition.size();
            result.bmr /= bodyComposition.size();
            result.totalFat /= bodyComposition.size();
            result.subcFat /= bodyComposition.size();
            result.abdFat /= bodyComposition.size();
            result.muscle /= bodyComposition.size();
            result.protein /= bodyComposition.size();
            result.water /= bodyComposition.size();
            result.boneMass /= bodyComposition.size();
        }
        return result;
    }

    /**
     * Returns the measurements of one month and year, oldest id first. Every object keeps the
     * given context.
     */
    public static ArrayList<BodyComposition> measurementsInMonths(Context context, int month, int year) {
        // Get the database access
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        // Create the vector with the Body Composition objects
        ArrayList<BodyComposition> retVal = new ArrayList<BodyComposition>();

        // Run the query for the measurements of the given month and year
        Cursor cursor = db.rawQuery("SELECT * FROM \"body_composition_history\" " +
                "WHERE month = ? AND year = ? " +
                "ORDER BY \"id\" ASC",
                new String[] {Integer.toString(month), Integer.toString(year)});

        // Populate the data
        while(cursor.moveToNext()) {
            retVal.add(new BodyComposition(context, cursor));
        }
        // The cursor is closed only after every row has been copied into objects, because the
        // constructor reads from it directly.
        cursor.close();
        return retVal;
    }

    /**
     * Check if in the local database are recorded measurements.
     * @return true if at least one measurement is recorded
     */
    public static boolean hasRecords(Context context) {
        // Get the number of body composition history records
        Cursor cursor = DatabaseHelper.instance().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) AS C FROM \"body_composition_history\"", new String[] {}
        );
        // COUNT(*) yields a single row, and the first column holds the number of records. Any
        // value above 0 counts as having records.
        boolean condition = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return condition;
    }

    /**
     * Return the months where is found measurements grouped by month and year.
     * @return the months with their number of measurements
     */
    public ArrayList<Month> measurementMonths() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        // Create the result vector
        ArrayList<Month> retVal = new ArrayList<Month>();

        // Execute the query grouping the measurements by month and year
        Cursor cursor = db.rawQuery("SELECT count(*) AS rows, month, year " +
                "FROM \"body_composition_history\" " +
                "GROUP BY (month || year) " +
                "ORDER BY \"id\" DESC", null);
        if(cursor.moveToFirst()) {
            do {
                int month = cursor.getInt(cursor.getColumnIndex("month"));
                int year = cursor.getInt(cursor.getColumnIndex("year"));

                // Month is an inner class, so new Month() is bound to this BodyComposition
                // instance. That is why this method is not static. Its setters are private and can
                // only be called from here, and the month name is always left empty.
                retVal.add(new Month()
                        .setMonth(month)
                        .setYear(year)
                        .setMonthName("")
                        .setNumberOfMeasurements(cursor.getInt(cursor.getColumnIndex("rows"))));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return retVal;
    }

    /**
     * Extract all the records, newest first.
     * @return the recorded measurements
     */
    public static ArrayList<BodyComposition> records() {
        // Get the readable database
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        ArrayList<BodyComposition> list = new ArrayList<BodyComposition>();

        // Run the query for the last record measurements
        Cursor cursor = db.rawQuery("SELECT * FROM \"body_composition_history\" " +
                "ORDER BY \"id\" DESC", null);

        while(cursor.moveToNext()) {
            // The application context is used here because, unlike measurementsInMonths, the
            // caller supplies no context.
            list.add(new BodyComposition(GoLifeApplication.instance(), cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Return the number of records in the database.
     * @return the number of records
     */
    public int numberOfRecords() {
        SQLiteDatabase db = DatabaseHelper.instance().getReadableDatabase();

        // Count the recorded measurements
        Cursor cursor = db.rawQuery("SELECT count(*) AS c " +
                "FROM \"body_composition_history\"", null);
        // If the count query returns no row, the cursor is still closed and 0 is returned.
        if(!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        int count = cursor.getInt(cursor.getColumnIndex("c"));
        cursor.close();
        return count;
    }

    public int getId() {
        return id;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public BodyComposition setDate(LocalDateTime date) {
        this.date = date;
        return this;
    }

    public int getDay() {
        return day;
    }

    public BodyComposition setDay(int day) {
        this.day = day;
        return this;
    }

    public int getMonth() {
        return month;
    }

    public BodyComposition setMonth(int month) {
        this.month = month;
        return this;
    }

    public int getYear() {
        return year;
    }

    public BodyComposition setYear(int year) {
        this.year = year;
        return this;
    }

    public float getWeight() {
        return weight;
    }

    public BodyComposition setWeight(float weight) {
        this.weight = weight;
        return this;
    }

    public float getBmi() {
        return bmi;
    }

    public BodyComposition setBmi(float bmi) {
        this.bmi = bmi;
        return this;
    }

    public float getBmr() {
        return bmr;
    }

    public BodyComposition setBmr(float bmr) {
        this.bmr = bmr;
        return this;
    }

    public float getTotalFat() {
        return totalFat;
    }

    public BodyComposition setTotalFat(float totalFat) {
        this.totalFat = totalFat;
        return this;
    }

    public float getSubcFat() {
        return subcFat;
    }

    public BodyComposition setSubcFat(float subcFat) {
        this.subcFat = subcFat;
        return this;
    }

    public float getAbdFat() {
        return abdFat;
    }

    public BodyComposition setAbdFat(float abdFat) {
        this.abdFat = abdFat;
        return this;
    }

    public float getMuscle() {
        return muscle;
    }

    public BodyComposition setMuscle(float muscle) {
        this.muscle = muscle;
        return this;
    }

    public float getProtein() {
        return protein;
    }

    public BodyComposition setProtein(float protein) {
        this.protein = protein;
        return this;
    }

    public float getWater() {
        return water;
    }

    public BodyComposition setWater(float water) {
        this.water = water;
        return this;
    }

    public float getBoneMass() {
        return boneMass;
    }

    public BodyComposition setBoneMass(float boneMass) {
        this.boneMass = boneMass;
        return this;
    }

    public float getImpendance() {
        return impendance;
    }

    public BodyComposition setImpendance(float impendance) {
        this.impendance = impendance;
        return this;
    }

    /**
     * This is a summary of one month and year with the number of measurements recorded in it.
     * Instances are built only by measurementMonths.
     */
    public class Month {
        private int month;
        private String monthName;
        private int year;

        private int numberOfMeasurements;

        public String getMonthName() {
            return monthName;
        }

        private Month setMonthName(String monthName) {
            this.monthName = monthName;
            return this;
        }

        public int getMonth() {
            return month;
        }

        private Month setMonth(int month) {
            this.month = month;
            return this;
        }

        public int getYear() {
            return year;
        }

        private Month setYear(int year) {
            this.year = year;
            return this;
        }

        public int getNumberOfMeasurements() {
            return numberOfMeasurements;
        }

        private Month setNumberOfMeasurements(int numberOfMeasurements) {
            this.numberOfMeasurements = numberOfMeasurements;
            return this;
        }
    }
}
