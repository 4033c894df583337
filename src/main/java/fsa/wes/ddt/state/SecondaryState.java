package fsa.wes.ddt.state;

import d.a.a.az;

/**
 * Only one instance exists because the constructor is private and getInstance is the only way in.
 */
public class SecondaryState extends az {

    private static SecondaryState instance;

    /**
     * Created lazily on the first call; the lock stops concurrent first calls from making two.
     */
    public static synchronized SecondaryState getInstance() {
        if (instance == null) {
            instance = new SecondaryState();
        }
        return instance;
    }

    private SecondaryState() {
    }

}
