/*
 * Holds one workout session row for ItemSwimStorico1Adapter: an id, type and goal keys, start and
 * end times of day, and a description. The adapter matches the type and goal strings against its
 * fixed keys and formats both times as hours, minutes and seconds. Every field except the id has a
 * setter that returns the model, so updates can be chained. The id is fixed at construction.
 */
package device;

import org.joda.time.LocalTime;

class ItemSwimStorico1Model {
    private int workoutId;
    private String tipoAllenamento, obiettivo;
    /**
     * Joda LocalTime values carry only a time of day, with no date or time zone.
     */
    private LocalTime inizioAllenamento, fineAllenamento;
    private String descrizioneAllenamento;

    public ItemSwimStorico1Model(int workoutId, String tipoAllenamento, String obiettivo, LocalTime inizioAllenamento, LocalTime fineAllenamento, String descrizioneAllenamento) {
        this.workoutId = workoutId;
        this.tipoAllenamento = tipoAllenamento;
        this.obiettivo = obiettivo;
        this.inizioAllenamento = inizioAllenamento;
        this.fineAllenamento = fineAllenamento;
        this.descrizioneAllenamento = descrizioneAllenamento;
    }

    public String getTipoAllenamento() {
        return tipoAllenamento;
    }

    public ItemSwimStorico1Model setTipoAllenamento(String tipoAllenamento) {
        this.tipoAllenamento = tipoAllenamento;
        return this;
    }

    public String getObiettivo() {
        return obiettivo;
    }

    public ItemSwimStorico1Model setObiettivo(String obiettivo) {
        this.obiettivo = obiettivo;
        return this;
    }

    public LocalTime getInizioAllenamento() {
        return inizioAllenamento;
    }

    public ItemSwimStorico1Model setInizioAllenamento(LocalTime inizioAllenamento) {
        this.inizioAllenamento = inizioAllenamento;
        return this;
    }

    public LocalTime getFineAllenamento() {
        return fineAllenamento;
    }

    public ItemSwimStorico1Model setFineAllenamento(LocalTime fineAllenamento) {
        this.fineAllenamento = fineAllenamento;
        return this;
    }

    public String getDescrizioneAllenamento() {
        return descrizioneAllenamento;
    }

    public ItemSwimStorico1Model setDescrizioneAllenamento(String descrizioneAllenamento) {
        this.descrizioneAllenamento = descrizioneAllenamento;
        return this;
    }

    public int getWorkoutId() {return workoutId;}
}
