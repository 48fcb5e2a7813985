package iit.interfaces.audio;

/**
 * Object used to provide assessments of what the audio is.
 */
public interface AudioClassifier {
    /** The name of the Controller Service detecting sounds which can issue direct commands */
    String SERVICE = AudioClassifier.class.getName();

    /** The name of the Controller Service detecting sounds which can issue indirect commands */
    String SERVICE2 = SERVICE + "-2";


    /** Basic operations for the system so others can request info on what this classifier deems is there. */
    void addClient(Client client);

    /** Revocation of clients request for information from this controller. */
    void removeClient(Client client);

    /** Each Client can be told of the clarity of the signal. */
    public interface Client {

        /** When there is no more noise present */
        void endNoise(long timeStamp);

        /** When there is no more speech present */
        void endSpeech(long timeStamp);

        /** When some form of audio is detected, with absolutely no idea what it is. */
        void startNoise(long timeStamp);

        /** When some form of speech is detected. */
        void startSpeech(long timeStamp);
    }

}
