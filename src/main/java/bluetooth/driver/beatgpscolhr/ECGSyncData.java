/*
 * Collects ECG reply packets, decodes them into signed 16-bit samples and estimates an average
 * heart rate from them. Replies are appended with addContent, each losing a 13-byte header.
 * processData then decodes the joined bytes, clips outliers, computes avgBpm and stores the
 * samples as a JSON array. The string constructor rebuilds the same state from that JSON. Only the
 * no-argument constructor creates ecgContentBuffer, so addContent and processData need an object
 * built that way.
 */
package bluetooth.driver.beatgpscolhr;

import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class ECGSyncData {
    /**
     * Stays null until elaborateData runs, so getAvgBpm throws NullPointerException when unboxing
     * before then.
     */
    private Integer avgBpm = null;
    private List<Integer> rawECGValues = new ArrayList<>();
    private List<Integer> filteredValues = new ArrayList<>();
    final Gson gson = new Gson();
    private ByteArrayOutputStream ecgContentBuffer;
    private String serializedRawECGValueString;

    public ECGSyncData() {
        ecgContentBuffer = new ByteArrayOutputStream();
    }

    public ECGSyncData(String serializedRawECGValueString) {
        this.serializedRawECGValueString = serializedRawECGValueString;
        this.rawECGValues = gson.fromJson(serializedRawECGValueString, new TypeToken<ArrayList<Integer>>(){}.getType());;
        // Restored samples are filtered and scored at once, so getAvgBpm works without
        // processData.
        elaborateData();
    }

    public void addContent(byte[] responseBuffer) throws IOException {
        addContentBytes(responseBuffer);
    }

    public void processData() {
        // An empty buffer leaves the samples, avgBpm and the JSON string unchanged.
        if (ecgContentBuffer.size() > 0) {
            processByteBuffer();
            elaborateData();
            serializedRawECGValueString = gson.toJson(this.rawECGValues);
        }
    }

    public int getAvgBpm() {
        return avgBpm;
    }

    private void elaborateData() {
        this.filteredValues = filterRawValues();
        this.avgBpm = calculateBeatsPerMinute().intValue();
    }

    private void addContentBytes(byte[] responseBuffer) throws IOException {
        // The first 13 bytes of every reply are dropped; a reply shorter than 13 bytes makes
        // copyOfRange throw.
        ecgContentBuffer.write(Arrays.copyOfRange(responseBuffer, 13, responseBuffer.length));
    }

    private void processByteBuffer() {
        final byte[] byteArray = ecgContentBuffer.toByteArray();
        ByteBuffer b = ByteBuffer.allocate(2);
        // Decoding starts at byte 1250 of the joined content, so earlier bytes are never decoded,
        // and an odd trailing byte is left unread. Each pair is little-endian: bytes 0x34, 0x12
        // give hex "1234", which is 4660.
        for (int index = 1250; index < byteArray.length - 1; index += 2) {
            b.put(byteArray[index + 1]);
            b.put(byteArray[index]);
            String hx = BaseEncoding.base16().encode(b.array());
            b.clear();
            int decimal = Integer.valueOf(hx, 16);
            // Turns the unsigned value into two's complement, so 0xFFFE (65534) becomes -2.
            if (decimal > 32767) {
                decimal = decimal - 65536;
            }
            rawECGValues.add(decimal);
        }
    }

    public List<Integer> getFilteredValues() {
        return this.filteredValues;
    }

    private List<Integer> filterRawValues() {
        final List<Integer> filteredValues = new ArrayList<>();
        for(Integer data: rawECGValues) {
            // Samples beyond ±3500 are set to 0 rather than removed, so the list keeps its length.
            if(data > 3500 || data < -3500) {
                data = 0;
            }
            filteredValues.add(data);
        }
        return filteredValues;
    }

    /**
     * Convolves the data with the weights -2..2, each term divided by 10. pad is floor(2.5) = 2,
     * so the output has size-4 values and output i reads data[i-2..i+2]. For 1,2,3,4,5 the sum is
     * (-2-2+0+4+10)/10 = 1.
     */
    private List<Integer> savitzkyGolay(List<Integer> data){
        Double[] filter = { -2.0, -1.0, 0.0, 1.0, 2.0};
        Double degree =  2.5;
        Double norm = 10.0;

        int pad = Double.valueOf(Math.floor(degree)).intValue();
        final List<Integer> g = new ArrayList<>();

        for(int i = pad; i <= data.size()-1-pad; i++){
            Double sum = 0.0;
            for(int j = 0; j<=filter.length-1; j++){
                sum += ((data.get(j+i-pad) * filter[j])/norm);
            }
            g.add(sum.intValue());
        }
        return g;
    }

    private Double sumData(List<? extends Number> listToSum) {
        double sum = 0.0;
        for (Number a : listToSum)
            sum += a.doubleValue();
        return sum;
    }

    private Double avgData(List<? extends Number> listToAvg) {
        // An empty list gives 0/0, which is NaN.
        return sumData(listToAvg) / listToAvg.size();
    }

    /**
     * Smooths the samples, zeroes spikes above 150 and values under 2.5 standard deviations, then
     * finds peaks. It counts samples between peaks and drops intervals that are too short or too
     * long. It converts the mean interval into beats per minute.
     */
    private Double calculateBeatsPerMinute() {

        final List<Integer> dataSmoothed = Observable.from(savitzkyGolay(filteredValues))
                .map(data -> {
                    if(Math.abs(data) > 150) {
                        data = 0;
                    }
                    return data;
                } ).toList().toBlocking().single();

        final Double dataMean = avgData(dataSmoothed);
        final List<Double> psq = Observable.from(dataSmoothed).map(data -> Math.pow(data-dataMean, 2.0)).toList().toBlocking().single();
        final double dataStd = Math.sqrt(sumData(psq) / psq.size());

        int threshold = 0;

        List<Integer> dataThresh = Observable.from(dataSmoothed)
                .map(data -> {
                    if(Math.abs(data) < dataStd*2.5) {
                        data = threshold;
                    }
                    return data;
                } ).toList().toBlocking().single();

        final List<Integer> RR_list = new ArrayList<>();
        int cnt = 0;

        // Each window holds seven samples, i-3..i+3, and the loop bound keeps i+4 within the list.
        // A sample is a peak when it is positive and equals its window's maximum. cnt counts the
        // steps since the last peak.
        for (int i = 3; i <= dataThresh.size() - 6; i++) {
            cnt += 1;
            final Integer ec = Collections.max(dataThresh.subList(i-3,i+4));
            if (ec.equals(dataThresh.get(i)) && ec > 0) {
                RR_list.add(cnt);
                cnt = threshold;
            }
        }

        final List<Integer> RR_indexes = new ArrayList<>();

        // Intervals under 75% of the mean are added into the next one. For 100, 30, 90 the cutoff
        // is 55: 100 is kept and 30 turns the last entry into 120. The loop never reaches the last
        // entry, so 120 is not kept.
        final int RR_interval_filtro = Double.valueOf(avgData(RR_list)*0.75).intValue();

        for (int i = 0; i <= RR_list.size() - 2; i++) {
            final Integer rr_value = RR_list.get(i);
            if (rr_value < RR_interval_filtro) {
                RR_list.set(i+1, RR_list.get(i+1) + rr_value);
            }
            else {
                RR_indexes.add(rr_value);
            }
        }

        final List<Integer> RR_intervalFilteredList = new ArrayList<>();
        // Kept intervals at or above twice their mean are dropped as missed beats.
        final double RR_interval_filtro2 = avgData(RR_indexes) * 2.0;

        for(int i = 0; i <= RR_indexes.size() - 1; i++) {
            final Integer rr_value2 = RR_indexes.get(i);
            if (rr_value2 < RR_interval_filtro2) {
                RR_intervalFilteredList.add(rr_value2);
            }
        }
        // generate heart beat sequence
        final List<Integer> dataFilteredList = new ArrayList<>();
        for (Integer rr_interval : RR_intervalFilteredList) {
            dataFilteredList.addAll(Observable.just(threshold)
                    .repeat(rr_interval)
                    .collect(ArrayList<Integer>::new, ArrayList::add)
                    .toBlocking().first());
            dataFilteredList.add(rr_interval);
        }

        // A mean interval of 200 gives 250/200*60 = 75. If no interval survives, the result is
        // NaN, and intValue turns it into an avgBpm of 0.
        final double bpm = (250d/avgData(RR_intervalFilteredList))*60d;

        // Beat detected but again not having the same size of signal
        while(dataFilteredList.size() < dataThresh.size()) {
            dataFilteredList.add(threshold);
        }

        return bpm;
    }

    public String getSerializedRawECGValueString() {
        return serializedRawECGValueString;
    }
}
