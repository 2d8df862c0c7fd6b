package it.brilavik.golife.workoutnew;

public class CreateCrash {
    public CreateCrash()
    {

    }
    /**
     * Deliberately throws a NullPointerException; Math.random() is in [0, 1), so r % 345 is r
     * itself.
     */
    public void create()
    {
        double r = Math.random();

        //Throws a NullPointerException unless the random value is a multiple of 345
        if (r%345 != 0)
        {
            String nullString = null;
            nullString.split(":");
        }
    }
}
