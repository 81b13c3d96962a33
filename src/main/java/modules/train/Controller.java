/*
 * Opens an AWT window that shows a train track simulation and drives it from a background timer
 * thread. The constructor builds a Track from the module, then a TrainFactory over that track,
 * then starts a TimerThread. On each tick the timer calls moveTrains. When that reports movement,
 * it queues this Controller on the Swing event thread, where run calls repaint. The shared stopSim
 * flag makes moveTrains return false, which halts both movement and timer-driven repaints. Closing
 * the window disposes it, and dispose also ends the timer loop.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import modules.ModuleTrainTrack;

/**
 * This class implements the method to paint a train simulation in a new window
 */
public class Controller extends Frame implements Runnable {
    public ApplicationController simulator;
    public ModuleTrainTrack moduleTrack;
    public Track track;
    public TrainFactory trains;
    private TimerThread timerThread;

    /**
     * Loops until stopTimer is called. A placement failure or an interrupt only sets stopSim
     * through stopSimulation, so the loop keeps sleeping and polling until resumeSimulation or
     * dispose.
     */
    private class TimerThread extends Thread {
    	Controller controller;
        private int  sleepTime;
        private boolean stop = false;

        public TimerThread(Controller control, int sleepTime){
            controller = control;
            this.sleepTime = sleepTime;
        }
        public void stopTimer(){
            stop = true;
        }
        public int getSleepTime() { return(sleepTime); }
        public void setSleepTime(int sleepTime) { this.sleepTime = sleepTime; }

        @Override
        public void run() {
            for(;!stop;){
                try {
                    // Passing the controller to invokeLater runs its run method, and so repaint,
                    // on the event thread, and only on ticks where trains.move returned true.
                    if(controller.moveTrains())
                        SwingUtilities.invokeLater(controller);
                    sleep(sleepTime);
                } catch (Train.VehiclePlacementException e1) {
                    e1.printStackTrace();
                    controller.stopSimulation();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    controller.stopSimulation();
                }
            }
        }
    };

    /**
     * Constructor
     */
    public Controller(ModuleTrainTrack modTrack) throws Train.VehiclePlacementException {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        setSize(250,250);
        updateTitle();
        moduleTrack = modTrack;
        simulator = ModuleTrainTrack.getApplicationController();
        // Order matters: TrainFactory needs the track, the timer takes its initial delay from the
        // factory, and the final resize needs the track's extents. For example, maxX 300 and maxY
        // 200 give a 320 by 220 window.
        track = new Track(moduleTrack);
        trains = new TrainFactory(track,this);
        timerThread = new TimerThread(this,trains.getSleepTime());
        timerThread.start();
        setSize(track.getMaxX()+20, track.getMaxY()+20);
    }

    /**
     * Sets an alternative simulation speed controlled by a timer
     */
    public void setSleepTime(int sleepTime) {
        timerThread.setSleepTime(sleepTime);
    }

    private void updateTitle() {
        setTitle("Modulo de Pista " + (stopSim ? "Parado" : "A Simular"));
    }

    /* as the paint function is called twice (the second is when the window becomes the focussed window of the operating system)
     * we have to draw it again, otherwise the window is drawn empty. So variable flag is to avoid
     * the second call of the train draw before the next recursive move of trains.
     */
    boolean flag = true;
    boolean stopSim = false;
    public void stopSimulation() {
        stopSim = true;
        updateTitle();
    }
    public void resumeSimulation() {
        stopSim = false;
        updateTitle();
    }

    @Override
    public void paint(Graphics gr) {
        track.drawTrack(gr);
        track.drawTrafficLights(gr);
        // The flag starts true and is never set back to true here. So only the first paint draws
        // the trains twice; every later paint draws them once.
        if(flag){
            trains.draw(gr);
            flag = !flag;
        }
        trains.draw(gr);
    }

    @Override
    public void run() {
        repaint();
    }

    // Accessors
    public void changeTrafficLightToColor(int lightId, Color color) {
        track.changeTrafficLightToColor(lightId, color);
    }
    public void pullElementTowardFirstPosition(int elementId) {
        track.pullElementTowardFirst(elementId);
    }
    public void pullElementTowardLastPosition(int elementId) {
        track.pullElementTowardLast(elementId);
    }

    public void updateSpeed(int trainId, int trainSpeed, boolean reverseIntended) {
        trains.updateSpeed(trainId, trainSpeed, reverseIntended);
    }

    public boolean moveTrains() throws Train.VehiclePlacementException {
        // While stopped, trains.move is skipped and false is returned, so the timer queues no
        // repaint.
        if(stopSim == false)
            return(trains.move());
        else
            return(false);
    }

    @Override
    public void dispose() {
        // Stopping the timer only sets its flag, so the thread exits after its current sleep ends.
        super.dispose();
        timerThread.stopTimer();
    }

    public void togglePhysics(boolean physicsOn) {
        trains.togglePhysics(physicsOn);
    }
}   // End controller
