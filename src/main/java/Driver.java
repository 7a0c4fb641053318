/**
 * Holds one driver's name and points; the constructor takes points first, then the name.
 */
public final class Driver {
	public String name;
	public int points;

	public Driver(int points, String name) {
		this.points = points;
		this.name = name;
	}
}
