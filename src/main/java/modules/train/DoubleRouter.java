package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A track switch element with an entry point A and two routes, A-B and A-C
 */
class DoubleRouter extends TrainTrackElement {

    /**
     * Constructor
     */
    public DoubleRouter(ApplicationController sim, int id, int[] ints) {
        super(sim, id, ints);
        setPointC(ints[4], ints[5]);
    }
    public int[] pointC = new int[2];
    // Variables to draw the element in a polygonal way
    public int[] drawElementX = new int[4];
    public int[] drawElementY = new int[4];

    @Override
    public int[] getAdjacentElements() {
        return adjacentElements;
    }
    public int[] adjacentElements = new int[]{-1,-1,-1};
    boolean dirAB = false;
    public int reserveElement = -1;   // id of the train holding the reservation, -1 when free
    public boolean reserveElementAB = false;
    public boolean reserveElementAC = false;

    // Functions
    @Override
    public int reserveElement(int entryElement, int trainId) {
        // this is for when the train is headed by this element
        if(reserveElement != -1 && reserveElement != trainId){
            simulator.getApplicationGui().printSimulationMessage("DoubleRouter id: "+idElement+" - Error track already had a train element on i");
            return -1;
        }
        reserveElement = trainId;
        if(entryElement==adjacentElements[1]){// Reserve route AB
            if (!reserveElementAC){
                reserveElementAB=true;
                return 0;
            }
            else{
                simulator.getApplicationGui().printSimulationMessage("DoubleRouterAC id: "+idElement+" - Error separating train wagons");
                return -1;
            }
        }
        else if(entryElement==adjacentElements[2]){// Reserve route AC
            if (!reserveElementAB){
                reserveElementAC=true;
                return 0;
            }
            else{
                simulator.getApplicationGui().printSimulationMessage("DoubleRouterAB id: "+idElement+" - Error separating train wagons");
                return -1;
            }
        }
        else if(dirAB){
            if (!reserveElementAC){
                reserveElementAB=true;
                return 0;
            }
            else{
                simulator.getApplicationGui().printSimulationMessage("DoubleRouterAC id: "+idElement+" - Error separating train wagons");
                return -1;
            }
        }
        else{
            if (!reserveElementAB){
                reserveElementAC=true;
                return 0;
            }
            else{
                simulator.getApplicationGui().printSimulationMessage("DoubleRouterAB id: "+idElement+" - Error separating train wagons");
                return -1;
            }
        }
    }

    @Override
    public int freeElement(int idTrain) {
        if(idTrain != reserveElement && reserveElement != -1)
            return -1;

        reserveElement = -1;
        reserveElementAB = false;
        reserveElementAC = false;
        return 0;
    }

    /**
     * Sets the internal state of the drawn routes to A-B
     */
    public void setStateAtoB(boolean AtoB) {
        dirAB = AtoB;
    }

    /**
     * This returns the current route of the element active
     */
    public boolean getStateAtoB() {
        return(dirAB);
    }

    /**
     * Sets the coordinates of route C
     *
     * @param pointCX x coordinate of the route
     * @param pointCY y coordinate of the route
     */
    public void setPointC(int pointCX, int pointCY){
        this.pointC[0]= pointCX;
        this.pointC[1]= pointCY;
    }

    /**
     * Gets the coordinates of point C
     *
     * @return C coordinates (x and y)
     */
    public int[] getPointC() {
        return (pointC);
    }


    /**
     * Sets the adjacent element id
     *
     * @param element element id
     * @param point adjacent element id point
     */
    @Override
    public void setAdjacentElements(int element, int point){
        adjacentElements[point] = element;
    }

    /**
     * draw the element to the screen
     *
     * @param entryElement id of the element where the train came from
     * @param gr graphics reference
     * @param colour this is a selectable colour
     */
    @Override
    public void draw(Graphics gr, int entryElement, Color colour) {
        int lineSize=3;
        // Draw a filled polygon for each route
        // Draw the A-B route
        if(entryElement==adjacentElements[0]&&dirAB || entryElement==adjacentElements[1] || entryElement == -1){
            gr.setColor(colour);

            if(pointB[0] != pointA[0]){
                drawElementX[0] = pointA[0];
                drawElementX[1] = pointB[0];
                drawElementX[2] = pointB[0];
                drawElementX[3] = pointA[0];
                drawElementY[0] = pointA[1]-lineSize;
                drawElementY[1] = pointB[1]-lineSize;
                drawElementY[2] = pointB[1]+lineSize;
                drawElementY[3] = pointA[1]+lineSize;
            } else {
                drawElementX[0] = pointB[0]-lineSize;
                drawElementX[1] = pointA[0]-lineSize;
                drawElementX[2] = pointA[0]+lineSize;
                drawElementX[3] = pointB[0]+lineSize;
                drawElementY[0] = pointB[1];
                drawElementY[1] = pointA[1];
                drawElementY[2] = pointA[1];
                drawElementY[3] = pointB[1];
            }
            gr.fillPolygon(drawElementX,drawElementY,4);
            gr.setColor(Color.black);
            gr.drawPolygon(drawElementX,drawElementY,4);
        }
        // draw the A-C route
        if((entryElement==adjacentElements[0]&&!dirAB) || entryElement==adjacentElements[2] || entryElement == -1) {

            gr.setColor(colour);
            if(pointC[0] != pointA[0]){
                drawElementX[0] = pointA[0];
                drawElementX[1] = pointC[0];
                drawElementX[2] = pointC[0];
                drawElementX[3] = pointA[0];
                drawElementY[0] = pointA[1]-lineSize;
                drawElementY[1] = pointC[1]-lineSize;
                drawElementY[2] = pointC[1]+lineSize;
                drawElementY[3] = pointA[1]+lineSize;
            } else {
                drawElementX[0] = pointC[0]-lineSize;
                drawElementX[1] = pointA[0]-lineSize;
                drawElementX[2] = pointA[0]+lineSize;
                drawElementX[3] = pointC[0]+lineSize;
                drawElementY[0] = pointC[1];
                drawElementY[1] = pointA[1];
                drawElementY[2] = pointA[1];
                drawElementY[3] = pointC[1];
            }
            gr.fillPolygon(drawElementX,drawElementY,4);
            gr.setColor(Color.black);
            gr.drawPolygon(drawElementX,drawElementY,4);
        }
        // draw a white line to indicate the active route
        if(!dirAB){
            gr.setColor(Color.WHITE);
            gr.drawLine(pointA[0],pointA[1],pointC[0],pointC[1]);
        }
        else{
            gr.setColor(Color.WHITE);
            gr.drawLine(pointA[0], pointA[1], pointB[0], pointB[1]);
        }
        gr.setColor(colour);

    }

    /**
     * Returns the id of the next element for a train on this element
     *
     * @param entryElement id of the element where the train came from
     * @param reversing if the train is reversing
     * @param ABDirection direction of the train
     * @return id of the next element
     */
    @Override
    public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
        int nextElement = -1;

        if(!reversing){
            if(entryElement==adjacentElements[0]){
                if(dirAB)
                    nextElement = adjacentElements[1];
                else
                    nextElement = adjacentElements[2];
            }
            else if(entryElement==adjacentElements[1]||entryElement==adjacentElements[2])
                nextElement = adjacentElements[0];
            else if(entryElement==idElement){
                if(ABDirection){
                    if(dirAB)
                        nextElement = adjacentElements[1];
                    else
                        nextElement = adjacentElements[2];
                }
                else
                    nextElement= adjacentElements[0];
            }
            else{
                simulator.getApplicationGui().printSimulationMessage("OOPS in TrainTrackElement id: "+idElement+" the entryElement was: "+entryElement);
                nextElement = -1;
            }
        }
        else{//reversing
            if(entryElement==adjacentElements[0])
                nextElement= adjacentElements[0];
            else{
                if(reserveElement == -1){
                    if(dirAB)
                        nextElement = adjacentElements[1];
                    else
                        nextElement = adjacentElements[2];
                }
                else{
                    if(reserveElementAB)
                        nextElement = adjacentElements[1];
                    else
                        nextElement = adjacentElements[2];
                }
            }
        }

        return(nextElement);
    }

    @Override
    public void pullTowardFirst() {
        setStateAtoB(true);
    }
    @Override
    public void pullTowardLast() {
        setStateAtoB(false);
    }
}
