/*
 * Holds the answers gathered across the first-access screens in one process-wide instance returned
 * by getInstance and created on its first call. Setters return the instance for chaining.
 * checkUserModel tells whether every answer has been given, and saveSharePreferences copies every
 * field into a UserProfile.
 */
package it.brilavik.golife.firstaccess;

import android.content.Context;

import it.brilavik.golife.menu.UserProfile;

import org.joda.time.LocalDate;

public class UserModel {

    /**
     * Created by the first getInstance call; no method here clears it, so values persist as long
     * as the class stays loaded.
     */
    private static UserModel box;

    /**
     * Protected so other code obtains the shared instance through getInstance.
     */
    protected UserModel() {
    }

    public static UserModel getInstance() {
        if (box == null) {
            box = new UserModel();
        }
        return box;
    }

    // Dati personali e livello allenamento
    private String nome = null;
    private LocalDate dataDiNascita = null;

    private String sesso = null;
    /**
     * -1 marks weight and height as not entered; checkUserModel treats any value at or below -1 as
     * missing, so 0 counts as entered.
     */
    private double peso = -1;
    private int altezza = -1;
    /**
     * Null until a level is chosen; FirstAccess3 stores one of its three level constants here.
     */
    private String livelloFitness = null;


    public String getNome() {
        return nome;
    }

    public UserModel setNome(String nome) {
        this.nome = nome;
        return this;
    }

    public LocalDate getDataDiNascita() {
        return dataDiNascita;
    }

    public UserModel setDataDiNascita(LocalDate dataDiNascita) {
        this.dataDiNascita = dataDiNascita;
        return this;
    }

    public String getSesso() {
        return sesso;
    }

    public UserModel setSesso(String sesso) {
        this.sesso = sesso;
        return this;
    }

    public double getPeso() {
        return peso;
    }

    public UserModel setPeso(double peso) {
        this.peso = peso;
        return this;
    }

    public int getAltezza() {
        return altezza;
    }

    public UserModel setAltezza(int altezza) {
        this.altezza = altezza;
        return this;
    }

    public String getLivelloFitness() {
        return livelloFitness;
    }

    public UserModel setLivelloFitness(String livelloFitness) {
        this.livelloFitness = livelloFitness;
        return this;
    }


    // Obiettivi al 5
    private boolean obiettivo1;
    /**
     * All goals start false; checkUserModel and the FirstAccess3 validation each need at least one
     * to be true.
     */
    private boolean obiettivo2;
    private boolean obiettivo3;
    private boolean obiettivo4;
    private boolean obiettivo5;

    public boolean isObiettivo1() {
        return obiettivo1;
    }

    public UserModel setObiettivo1(boolean obiettivo1) {
        this.obiettivo1 = obiettivo1;
        return this;
    }

    public boolean isObiettivo2() {
        return obiettivo2;
    }

    public UserModel setObiettivo2(boolean obiettivo2) {
        this.obiettivo2 = obiettivo2;
        return this;
    }

    public boolean isObiettivo3() {
        return obiettivo3;
    }

    public UserModel setObiettivo3(boolean obiettivo3) {
        this.obiettivo3 = obiettivo3;
        return this;
    }

    public boolean isObiettivo4() {
        return obiettivo4;
    }

    public UserModel setObiettivo4(boolean obiettivo4) {
        this.obiettivo4 = obiettivo4;
        return this;
    }

    public boolean isObiettivo5() {
        return obiettivo5;
    }

    public UserModel setObiettivo5(boolean obiettivo5) {
        this.obiettivo5 = obiettivo5;
        return this;
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "nome='" + nome + '\'' +
                ", dataDiNascita=" + dataDiNascita +
                ", sesso='" + sesso + '\'' +
                ", peso=" + peso +
                ", altezza=" + altezza +
                ", livelloFitness='" + livelloFitness + '\'' +
                ", obiettivo1=" + obiettivo1 +
                ", obiettivo2=" + obiettivo2 +
                ", obiettivo3=" + obiettivo3 +
                ", obiettivo4=" + obiettivo4 +
                ", obiettivo5=" + obiettivo5 +
                '}';
    }

    /**
     * Needs a non-null birth date, since getDataDiNascita().toString() throws NullPointerException
     * otherwise; checkUserModel returning true guarantees that. The estimated Vo2max is set only
     * after every field has been stored.
     */
    public void saveSharePreferences(Context context) {
        UserProfile userProfile = new UserProfile();
        userProfile.setNome(context, getNome());
        userProfile.setDataDiNascita(context, getDataDiNascita().toString());
        userProfile.setSesso(context, getSesso());
        userProfile.setPeso(context, getPeso());
        userProfile.setAltezza(context, getAltezza());
        userProfile.setLivelloFitness(context, getLivelloFitness());
        userProfile.setObiettivo1(context, isObiettivo1());
        userProfile.setObiettivo2(context, isObiettivo2());
        userProfile.setObiettivo3(context, isObiettivo3());
        userProfile.setObiettivo4(context, isObiettivo4());
        userProfile.setObiettivo5(context, isObiettivo5());

        // Settiamo il Vo2max stimato
        userProfile.setVo2MaxEstimated(context);
    }

    /**
     * Tests every field instead of stopping at the first failure and returns false if any is
     * missing; all fields set but no goal ticked still gives false.
     */
    public boolean checkUserModel()
    {
        boolean ret = true;

        if ( getNome() == null ) ret = false;

        if ( getDataDiNascita() == null ) ret = false;

        if ( getSesso() == null ) ret = false;

        if ( getPeso() <= -1 ) ret = false;

        if ( getAltezza() <= -1 ) ret = false;

        if ( getLivelloFitness() == null ) ret = false;

        if ( ! ( isObiettivo1() || isObiettivo2() || isObiettivo3() || isObiettivo4() || isObiettivo5() ) ) ret = false;

        return ret;
    }
}
