/*
 * Contract for a speech recogniser service: clients register with addClient and receive callbacks,
 * each stamped with a time, for recognition starting and stopping, speech and noise boundaries,
 * errors and new RecognitionState values. getRecognitionState returns the current state on
 * request, beside the updates pushed to clients, and setUpdateDelay takes a delay whose unit is
 * not fixed here.
 */
package iit.interfaces.speech.recognition;

import iit.data.speech.recognition.RecognitionState;

/** A speech recogniser: clients are told of noise, speech and recognition as they happen. */
public interface Recognition {

    /** The name of the Controller Service */
    String SERVICE = Recognition.class.getName();

    public interface Client {
        /** A new recognition state; misrecognition when the speech could not be recognised. */
        void update(long time, RecognitionState state, boolean misrecognition);

        void error(int code, String message);

        void recognitionStarted(long time);

        void recognitionStopped(long time);

        void speechStarted(long time);

        void speechStopped(long time);

        void noiseStarted(long time);

        void noiseStopped(long time);
    }

    void addClient(Client client);

    void removeClient(Client client);

    /** Whether recognition goes on without being started again. */
    boolean isContinuous();

    void startRecognition(long time);

    void stopRecognition(long time);

    void setUpdateDelay(long delay);

    RecognitionState getRecognitionState();
}
