package fsa.wes.ddt.state;

import d.a.a.az;

/**
 * Only one instance exists because the constructor is private and getInstance is the only way in.
 */
public class PrimaryState extends az {

    private static PrimaryState instance;

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized PrimaryState getInstance() {
        if (instance == null) {
            instance = new PrimaryState();
        }
        return instance;
    }

    private PrimaryState() {
    }

}
