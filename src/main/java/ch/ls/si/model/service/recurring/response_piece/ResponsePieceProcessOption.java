/*
 * Carries one int speed value with a getter and no setter.
 */
package ch.ls.si.model.service.recurring.response_piece;

public class ResponsePieceProcessOption {
	private int speed;

	public ResponsePieceProcessOption() {

	}

	public int getSpeed() {
		return speed;
	}
}
