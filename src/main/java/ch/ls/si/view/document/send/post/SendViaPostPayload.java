/*
 * Flattens a PostConfig into three integer ids (speed, color and duplex), which form the body of
 * the post sending request.
 */
package ch.ls.si.view.document.send.post;

import ch.ls.core.model.PostConfig;

public class SendViaPostPayload {


    private int speed;

    private int color;

    private int duplex;

    public SendViaPostPayload(PostConfig config) {
        // Speed uses the config's dynamic speed id, while color and duplex use the id of their
        // option values.
        this.speed = config.getDynamicSpeedId();
        this.color = config.getColor().id();
        this.duplex = config.getDuplex().id();
    }


    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDuplex() {
        return duplex;
    }

    public void setDuplex(int duplex) {
        this.duplex = duplex;
    }

    @Override
    public String toString() {
        return "SendViaPostPayload{" +
                "speed=" + speed +
                ", color=" + color +
                ", duplex=" + duplex +
                '}';
    }
}
