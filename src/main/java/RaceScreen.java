/*
 * Runs one race of a pseudo-3D racing game on a 128 by 160 screen, keeping nearly all race state
 * in static fields, so one race's data exists at a time. The constructor resets the player and
 * copies the grid rows into opponents. Each tick, update advances the player and the opponents
 * along the lap, derives the road curve from curveTable, applies steering, drift, wall penalties
 * and lap counting, and recounts the live position. paint draws the scenery, ground bands, road,
 * start line and opponent sprites, checking car contact as it goes, then the player, rain, HUD and
 * mini map. After a race, computeRanking works from the snapshot that saveRaceState writes;
 * setScore writes race points in ranking order, and setTotalScores adds them to the standings by
 * driver name.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScreen {

	/**
	 * Owning game state; it supplies the mode, input flags, start and pause times, fonts and
	 * images, plus tuning values read through its canvas (speed bonus, drift, crash penalty).
	 */
	public GameState game;

	/**
	 * Number of computer cars, which are rows 0 to 8 of the opponent tables; index opponentCount,
	 * the tenth entry, stands for the player in savedOpponents, savedTimes and ranking.
	 */
	public static int opponentCount = 9;

	// horizontal scroll of the background scenery
	public static int backgroundOffset = 0;

	// player car image per steering frame
	public static Image[] playerCarImages = new Image[3];
	// opponent car images by car type and distance
	public static Image[][] opponentCarImages = new Image[2][5];
	// start line images by distance
	public static Image[] startLineImages = new Image[3];
	// mini map image per track
	public static Image[] trackMapImages = new Image[6];

	/**
	 * Read by the constructor: "Cloudy" selects colour scheme 3, "Drizzle" selects scheme 3 with
	 * rain, and any other value gives scheme 0 without rain.
	 */
	public static String weather = "Sunny";
	/**
	 * Championship table, matched to race results by name in setTotalScores and reordered in place
	 * by points, highest first; the player has no entry here.
	 */
	public static Driver[] standings = {
			new Driver(0, "Coulthard"), new Driver(0, "Blomfeld"),
			new Driver(0, "Bratsal"), new Driver(0, "Makkonen"),
			new Driver(0, "Trolig"), new Driver(0, "Lloyd"),
			new Driver(0, "Eisatanu"), new Driver(0, "Zipper"),
			new Driver(0, "Tenderfoot") };
	// points awarded per finishing position
	public static int[] pointsTable = { 50, 40, 35, 32, 30, 28, 26, 24, 22, 20, 19 };
	// time of the first driver to finish the race
	public long finishTime;

	// road stripe scrolling
	public static int stripeDepth;
	/**
	 * Scroll phase of the ground bands; paint lowers it by four times the speed each frame and
	 * wraps it so it stays at or above -382293.
	 */
	public static int stripeOffset;
	/**
	 * Number of wraps of stripeOffset; its parity picks the colour of the nearest band, so the
	 * bands appear to move toward the player.
	 */
	public static int stripeCount;
	/**
	 * Row below the horizon of the far edge of the band being drawn; previousStripeY holds its
	 * near edge.
	 */
	public static int stripeY;
	public static int previousStripeY;

	// road polygon, x pairs per row and row heights
	public static int[] roadX = { 60, 68, 50, 87, 36, 108, 0, 157 };
	/**
	 * Screen rows of the four road polygon edges; roadX holds the left and right x for each row
	 * and is rebuilt every frame from roadBaseX plus a curve shift.
	 */
	public static int[] roadY = { 94, 108, 123, 169 };
	/**
	 * Left and right x of each road row on a straight, with the bottom row widest.
	 */
	public static int[] roadBaseX = { 58, 70, 48, 80, 36, 92, 0, 128 };
	/**
	 * Curve shift scale per road row, applied as factor * curve >> 20: with curve 96 the top row
	 * moves 655360*96>>20 = 60 pixels, while the bottom row, with factor 0, stays under the car.
	 */
	public static int[] roadCurveFactors = { 655360, 327680, 196608, 0 };
	// curve factor per screen row below the horizon
	public static int[] rowCurveFactors = { 655360, 655360, 655360, 589824, 589824, 589824, 524288, 524288, 524288,
			458752, 458752, 458752, 445644, 432537, 419430, 406323, 393216, 393214, 383852, 374490, 365128, 355766,
			346404, 337042, 327680, 327676, 316754, 305832, 294910, 283988, 273066, 262144, 262142, 252780, 243418,
			234056, 224694, 215332, 205970, 196608, 196606, 187244, 177882, 168520, 159158, 149796, 140434, 131072,
			131068, 120146, 109224, 98302, 87380, 76458, 65536, 58248, 50967, 43686, 36405, 29124, 21843, 14562,
			7281, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// current road curve
	public static int curve;
	/**
	 * Sum of the curve deltas of every section passed. Each track's deltas add up to zero, so it
	 * is back at 0 by the lap end even though it is not reset when curveIndex is.
	 */
	public static int curveTotal;
	/**
	 * Horizontal shift applied while the road, start line and opponents are drawn; the player car
	 * and HUD are drawn after it is undone.
	 */
	public static int viewOffsetX;
	/**
	 * Screen x of the centre of the player car; update moves it by steering and drift and pushes
	 * it back from offroadLeft and roadRight.
	 */
	public static int playerX = 64;
	/**
	 * Bottom row of the player car, used both to draw it and for the contact test with opponents.
	 */
	public static int playerY;
	public static int lapsCompleted;
	/**
	 * Player's elapsed time in milliseconds with pauses removed, recorded in update at each
	 * crossing that meets the finish condition.
	 */
	public static int raceTime;
	/**
	 * Duration of the player's last lap, raised to minLapTime when shorter; minLapTime is reset to
	 * 0 for each race.
	 */
	public static int lastLapTime;
	/**
	 * Time at which the current lap began; no lap time is taken at the first counted crossing.
	 */
	public static long lapStartTime;
	public static int minLapTime;
	// current ranking of the player
	public static int position;
	/**
	 * Points from pointsTable for the player's finishing position, set by setScore.
	 */
	public static int pointsEarned;
	// 0 = left, 1 = straight, 2 = right
	public static int steeringFrame = 1;
	/**
	 * Left of this x the car hits the left edge: it is pushed back by offroadPushBack, slowed, and
	 * its maxSpeed is lowered.
	 */
	public static int offroadLeft = 10;
	/**
	 * Left of this x the car is slowed; between offroadLeft and this value the slowdown is the
	 * only penalty.
	 */
	public static int roadLeft = 20;
	/**
	 * Right of this x the car is pushed back and slowed, its maxSpeed is lowered, and the device
	 * vibrates when effects are on.
	 */
	public static int roadRight = 108;
	public static int offroadPushBack = 3;
	/**
	 * Steering input from -4 to 4; it moves one step per tick toward the held direction and back
	 * toward 0 when no direction is held.
	 */
	public static int steering;
	/**
	 * Distance added to trackPosition each tick, from 0 up to maxSpeed.
	 */
	public static int speed;
	public static int frontWing = 45;
	public static int rearWing = 45;
	public static boolean hardTires = true;
	public static int pitStopCount = 1;
	public static Vector pitStopLaps = new Vector(3);
	// player marker index on the mini map
	public static int playerMapIndex;
	/**
	 * Speed removed per tick off the road, applied only while speed is above slowdownThreshold.
	 */
	public static int offroadSlowdown = 16384;
	public static int slowdownThreshold = 32768;
	/**
	 * Recomputed in each update from curve; it sets how fast the scenery scrolls while steering
	 * through a bend.
	 */
	public static int curveForce = 1114112;
	/**
	 * Scales how hard a bend pushes the car sideways; the constructor takes it from the canvas
	 * drift value.
	 */
	public static int driftFactor = 80;
	/**
	 * Current top speed. Wall hits lower it to no less than 78643 and car contact to no less than
	 * 114035, and each race restores it from boostLimit.
	 */
	public static int maxSpeed = 124519;
	// the top speed that the wing tuning sets; a race starts from it
	public static int boostLimit = 124519;
	/**
	 * Opponents at this distance ahead or farther are not drawn; its quarter and its eighth choose
	 * the start line image size.
	 */
	public static int drawDistance = 6553600;
	/**
	 * Player's distance along the lap; it wraps at trackLength, and a lap is counted near 3276800
	 * after a wrap.
	 */
	public static int trackPosition;
	public static int trackLength;
	/**
	 * Index of the first curveTable row whose end the player has not yet passed; reset to 0 at
	 * each wrap.
	 */
	public static int curveIndex;
	// rows of {end position, curve delta, length}
	public static int[][] curveTable;
	/**
	 * Index into colorSchemes chosen from the weather; paint itself draws with skyColor,
	 * stripeColor and roadColor.
	 */
	public static int colorScheme = 0;
	// sky, stripe, road, ground
	public static int[][] colorSchemes = { { 6599910, -8519936, -15099136, 5873868 },
			{ 9690874, -15976444, -15099136, 6724269 }, { 14740209, -8519936, -15099136, 11713215 },
			{ 9690874, -592754, -806866, 6724269 } };
	public static int skyColor = 6599910;
	public static int stripeColor = -8519936;
	public static int roadColor = -15099136;
	/**
	 * Lap length per track; on every track the last real curve section ends before it, so all
	 * deltas are added within a lap.
	 */
	public static int[] trackLengths = { 80871424, 52297728, 83296256, 77660160 };
	/**
	 * Curve sections per track as {end position, curve delta, length}. Each table ends with a row
	 * whose end lies beyond any lap length, so the curveIndex search in update stops on that row
	 * instead of running off the array.
	 */
	public static int[][][] trackCurves = {
			{ { 3276800, 0, 6553600 }, { 6553600, 0, 3276800 }, { 9830400, -96, 3276800 },
					{ 13107200, 96, 3276800 }, { 16515072, 96, 3342336 }, { 19791872, -96, 3276800 },
					{ 32702464, 96, 12845056 }, { 35979264, -96, 3276800 }, { 39256064, -10, 3276800 },
					{ 42532864, 10, 3276800 }, { 45809664, -83, 3276800 }, { 49086464, 83, 3276800 },
					{ 53936128, 96, 4849664 }, { 57212928, -96, 3276800 }, { 60489728, 49, 3276800 },
					{ 63766528, -49, 3276800 }, { 74317824, 96, 10551296 }, { 77594624, -96, 3276800 },
					{ 655294464, 0, 655294464 } },
			{ { 3276800, 0, 3276800 }, { 6619136, 96, 3342336 }, { 9895936, -96, 3276800 },
					{ 16515072, 96, 6619136 }, { 19791872, -96, 3276800 }, { 23068672, 90, 3276800 },
					{ 26345472, -90, 3276800 }, { 29622272, -58, 3276800 }, { 32899072, 58, 3276800 },
					{ 45744128, 96, 12779520 }, { 49020928, -96, 3276800 }, { 655294464, 0, 655294464 } },
			{ { 3276800, 0, 3276800 }, { 14155776, 96, 10878976 }, { 17432576, -96, 3276800 },
					{ 20709376, 69, 3276800 }, { 23986176, -69, 3276800 }, { 27262976, -49, 3276800 },
					{ 30539776, 49, 3276800 }, { 33816576, 79, 3276800 }, { 37093376, -79, 3276800 },
					{ 40370176, 67, 3276800 }, { 43646976, -67, 3276800 }, { 46923776, -60, 3276800 },
					{ 50200576, 60, 3276800 }, { 63635456, 96, 13434880 }, { 66912256, -96, 3276800 },
					{ 70189056, 79, 3276800 }, { 73465856, -79, 3276800 }, { 76742656, -80, 3276800 },
					{ 80019456, 80, 3276800 }, { 655294464, 0, 655294464 } },
			{ { 3276800, 0, 3276800 }, { 6553600, 70, 3276800 }, { 9830400, -70, 3276800 },
					{ 23134208, 96, 13303808 }, { 26411008, -96, 3276800 }, { 33423360, -96, 6946816 },
					{ 36700160, 96, 3276800 }, { 40173568, 96, 3407872 }, { 43450368, -96, 3276800 },
					{ 46727168, -88, 3276800 }, { 50003968, 88, 3276800 }, { 54788096, 96, 4718592 },
					{ 58064896, -96, 3276800 }, { 63242240, 96, 5177344 }, { 66519040, -96, 3276800 },
					{ 71106560, 96, 4587520 }, { 74383360, -96, 3276800 }, { 655294464, 0, 655294464 } } };
	// rows of {track position, map x, map y}
	public static int[][] mapPoints;
	/**
	 * Mini map samples per track as {track position, x, y}; a car's marker sits at the first
	 * sample whose position is not below the car's, or at the last sample.
	 */
	public static int[][][] trackMapPoints = {
			{ { 709059, 36, 4 }, { 2089964, 33, 6 }, { 3456781, 30, 7 }, { 4428601, 28, 9 }, { 5186920, 27, 10 },
					{ 6735045, 26, 11 }, { 7749476, 26, 13 }, { 8993581, 24, 14 }, { 10726260, 21, 15 },
					{ 12936124, 16, 15 }, { 14222037, 15, 13 }, { 15356713, 14, 11 }, { 16984874, 12, 10 },
					{ 18795832, 10, 12 }, { 20230182, 8, 14 }, { 21797328, 6, 16 }, { 23090184, 3, 17 },
					{ 24451806, 1, 18 }, { 25536912, 0, 20 }, { 25782270, 0, 22 }, { 27162996, 3, 22 },
					{ 28931092, 5, 20 }, { 30134676, 7, 18 }, { 31348158, 9, 18 }, { 28509592, 11, 20 },
					{ 30107184, 14, 20 }, { 31645120, 17, 19 }, { 32958810, 21, 19 }, { 35584820, 23, 19 },
					{ 36359004, 24, 20 }, { 37374604, 24, 22 }, { 37992136, 25, 23 }, { 37799672, 26, 24 },
					{ 38884280, 27, 24 }, { 40503168, 30, 23 }, { 41970700, 33, 21 }, { 42862692, 36, 20 },
					{ 43684172, 37, 19 }, { 45109312, 38, 17 }, { 46871548, 39, 14 }, { 48874532, 41, 9 },
					{ 49687904, 43, 8 }, { 50675928, 44, 7 }, { 51695576, 45, 6 }, { 52894120, 46, 3 },
					{ 63373748, 46, 1 }, { 64839468, 44, 0 }, { 66866888, 41, 1 }, { 68534976, 38, 2 },
					{ 69399008, 37, 3 } },
			{ { 768951, 5, 8 }, { 2073135, 7, 10 }, { 3624159, 10, 12 }, { 5062570, 12, 14 }, { 6609489, 15, 16 },
					{ 8185305, 18, 18 }, { 8853418, 20, 19 }, { 9317134, 21, 19 }, { 10235150, 22, 20 },
					{ 11204636, 23, 22 }, { 12487919, 25, 24 }, { 13210189, 27, 25 }, { 14091264, 29, 25 },
					{ 15207828, 31, 24 }, { 16451676, 33, 23 }, { 18263022, 36, 20 }, { 19183690, 38, 18 },
					{ 20326164, 40, 17 }, { 21648138, 42, 16 }, { 22930118, 44, 14 }, { 23477980, 46, 13 },
					{ 23710764, 47, 12 }, { 24576830, 46, 11 }, { 25551498, 44, 9 }, { 26201700, 43, 8 },
					{ 28060452, 42, 8 }, { 29426074, 39, 9 }, { 30576950, 37, 10 }, { 31603552, 35, 10 },
					{ 32934188, 32, 11 }, { 34528004, 29, 11 }, { 35113364, 27, 12 }, { 36560468, 24, 12 },
					{ 37372592, 22, 12 }, { 37177380, 20, 11 }, { 37672644, 19, 11 }, { 38040820, 18, 11 },
					{ 38507164, 18, 11 }, { 39767372, 16, 9 }, { 41046776, 14, 8 }, { 42505828, 11, 6 },
					{ 43820856, 8, 4 }, { 45052152, 6, 3 }, { 46380884, 5, 1 }, { 47103984, 2, 0 },
					{ 47448132, 1, 0 }, { 47859528, 1, 0 }, { 44199020, 0, 0 }, { 44553912, 0, 1 },
					{ 45197932, 0, 2 }, { 46058936, 0, 4 }, { 47012908, 2, 6 }, { 48446404, 4, 7 } },
			{ { 602565, 36, 11 }, { 1815248, 39, 10 }, { 3152538, 42, 9 }, { 4078155, 44, 8 }, { 4850767, 46, 8 },
					{ 5567188, 48, 8 }, { 6080232, 49, 8 }, { 6252744, 50, 7 }, { 7032612, 49, 5 },
					{ 8107504, 47, 3 }, { 8744402, 46, 3 }, { 9525518, 44, 2 }, { 10864315, 42, 1 },
					{ 12150198, 38, 0 }, { 14784509, 36, 0 }, { 15863921, 33, 1 }, { 17277944, 31, 2 },
					{ 17827438, 28, 2 }, { 18739664, 26, 2 }, { 19488696, 24, 1 }, { 20599304, 23, 1 },
					{ 21652426, 21, 2 }, { 22666666, 19, 3 }, { 24013072, 17, 5 }, { 25485390, 15, 7 },
					{ 26582764, 12, 9 }, { 27979618, 11, 10 }, { 29215322, 11, 13 }, { 26923014, 11, 16 },
					{ 27963298, 10, 18 }, { 29058020, 8, 20 }, { 30144310, 5, 21 }, { 31499506, 2, 22 },
					{ 32595306, 0, 23 }, { 36827444, 0, 26 }, { 38007252, 2, 27 }, { 39214236, 5, 27 },
					{ 40581176, 8, 26 }, { 41912540, 11, 24 }, { 43317304, 13, 23 }, { 44756924, 16, 22 },
					{ 46127348, 19, 20 }, { 47449096, 22, 19 }, { 48712144, 25, 18 }, { 49917804, 28, 17 },
					{ 52061192, 29, 16 }, { 51279436, 30, 13 }, { 52533588, 32, 12 }, { 53766288, 35, 12 } },
			{ { 1073318, 21, 4 }, { 1759276, 19, 5 }, { 2561916, 17, 5 }, { 3313250, 16, 6 }, { 4039041, 14, 6 },
					{ 4739377, 12, 6 }, { 5406393, 11, 7 }, { 6034381, 9, 7 }, { 6723592, 8, 8 },
					{ 7262524, 7, 8 }, { 7795199, 5, 8 }, { 7189616, 5, 10 }, { 7641652, 5, 11 },
					{ 8086775, 4, 12 }, { 8373714, 3, 13 }, { 8719643, 2, 13 }, { 9010805, 2, 13 },
					{ 9333670, 1, 14 }, { 9724504, 0, 14 }, { 10100667, 0, 15 }, { 10595883, 0, 16 },
					{ 11062141, 0, 18 }, { 11576076, 0, 19 }, { 12447243, 1, 20 }, { 12918218, 2, 20 },
					{ 13418919, 3, 20 }, { 13773114, 5, 20 }, { 14038782, 5, 19 }, { 14426582, 6, 19 },
					{ 14835116, 7, 18 }, { 15306918, 7, 17 }, { 15705079, 7, 16 }, { 16029620, 8, 15 },
					{ 16461213, 8, 14 }, { 16726883, 8, 13 }, { 15861867, 9, 12 }, { 16079368, 9, 12 },
					{ 16279896, 10, 12 }, { 16523070, 11, 12 }, { 16799906, 11, 13 }, { 17095740, 12, 13 },
					{ 17378494, 12, 14 }, { 17732566, 12, 15 }, { 18037726, 12, 16 }, { 18351294, 12, 17 },
					{ 18626574, 12, 17 }, { 23348814, 12, 18 }, { 23698280, 13, 18 }, { 24268134, 14, 18 },
					{ 25082902, 15, 18 }, { 25909372, 17, 18 }, { 26573070, 19, 17 }, { 27328564, 20, 17 },
					{ 28050940, 22, 17 }, { 28839986, 23, 16 }, { 29588300, 25, 16 }, { 30351850, 27, 15 },
					{ 31022820, 28, 15 }, { 31606228, 30, 14 }, { 27702398, 31, 14 }, { 28149262, 32, 15 },
					{ 28482036, 32, 16 }, { 28807154, 33, 16 }, { 29159324, 33, 17 }, { 29654032, 34, 17 },
					{ 30011696, 36, 17 }, { 30397704, 36, 17 }, { 30877258, 37, 18 }, { 31372962, 37, 19 },
					{ 31817728, 38, 20 }, { 32271600, 38, 21 }, { 32626444, 38, 22 }, { 32876176, 38, 23 },
					{ 36491216, 39, 24 }, { 36892704, 40, 24 }, { 37342360, 41, 24 }, { 37897416, 42, 23 },
					{ 38593716, 43, 23 }, { 39302528, 44, 22 }, { 39805676, 46, 21 }, { 40312736, 47, 21 },
					{ 40709584, 48, 20 }, { 41020984, 48, 19 }, { 41306200, 49, 19 }, { 41580960, 49, 18 },
					{ 43369612, 49, 17 }, { 43949196, 50, 16 }, { 45086920, 50, 15 }, { 45754796, 49, 13 },
					{ 46438748, 49, 11 }, { 47122700, 48, 10 }, { 47881236, 48, 8 }, { 49071720, 48, 6 },
					{ 49890108, 46, 4 }, { 50598976, 45, 2 }, { 51263888, 44, 1 }, { 51876660, 43, 0 },
					{ 53026260, 42, 0 }, { 53692684, 40, 0 }, { 54418988, 39, 0 }, { 55483636, 37, 0 },
					{ 56225312, 35, 0 }, { 57078440, 33, 1 }, { 57847532, 31, 1 }, { 58664960, 30, 1 },
					{ 59415356, 28, 2 }, { 60216996, 26, 2 }, { 60908804, 25, 3 }, { 61810636, 23, 3 } } };

	/*
	 * Opponent state rows: 0 track position, 1 speed, 2 lateral screen offset,
	 * 3 laps, 4 race points, 5 total points, 6 lateral position, 7 crossing the
	 * line flag, 8 weaving state, 9 mini map index.
	 */
	public static int[][] opponentStartStates = {
			{ 1769472, 28424, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1638400, 24871, -9175040, 0, 0, 0, -32, 0, 0, 0 },
			{ 1507328, 21318, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1376256, 17765, -9175040, 0, 0, 0, -32, 0, 0, 0 },
			{ 1245184, 14212, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1114112, 10659, -9175040, 0, 0, 0, -32, 0, 0, 0 },
			{ 983040, 7106, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 786432, 3553, -9175040, 0, 0, 0, -32, 0, 0, 0 },
			{ 655360, 0, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0 } };
	/**
	 * Live state of each car in the layout described above, rebuilt from opponentStartStates by
	 * the constructor; the tenth row is copied there but update does not move it.
	 */
	public static int[][] opponents = {
			{ 1769472, 128424, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1638400, 124871, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 1507328, 121318, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1376256, 117765, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 1245184, 114212, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1114112, 110659, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 983040, 107106, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 786432, 103553, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 589824, 100000, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0 } };
	/**
	 * Snapshot written by saveRaceState; its tenth row carries the player's laps, crossing flag
	 * and position for computeRanking.
	 */
	public static int[][] savedOpponents = {
			{ 2097152, 128424, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1900544, 124871, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 1769472, 121318, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1638400, 117765, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 1507328, 114212, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1376256, 110659, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 1245184, 107106, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 1114112, 103553, -22937600, 0, 0, 0, -80, 0, 0, 0 },
			{ 983040, 100000, 13762560, 0, 0, 0, 48, 0, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 3, 1, 0, 0, 0 } };
	// rows of {race time, lap start time, paused time}
	public static long[][] opponentTimes = new long[10][3];
	/**
	 * computeRanking and arrangeFinalRanking use column 0 as each driver's finish time; row
	 * opponentCount takes the player's raceTime.
	 */
	public static long[][] savedTimes = new long[10][3];
	/**
	 * Name for each opponent row, shuffled each race; the null last slot belongs to the player and
	 * is left out of the shuffle.
	 */
	public static final String[] driverNames = { "Coulthard", "Blomfeld", "Bratsal", "Makkonen", "Trolig",
			"Lloyd", "Eisatanu", "Zipper", "Tenderfoot", null };
	/**
	 * Car indices in finishing order, with value 9 being the player; the constructor resets it to
	 * identity.
	 */
	public static int[] ranking = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	public static Random random = new Random();
	/**
	 * Set when the player's position wraps past trackLength and cleared once the lap is counted;
	 * while it is set, the player counts one lap further in the live position.
	 */
	public static boolean crossingLine = false;
	public static String speedUnit = " kmh";
	public static String lapLabel = "Lap:";
	/**
	 * Reused for every HUD string each frame.
	 */
	public static StringBuffer textBuffer = new StringBuffer(16);
	public static String text;
	/**
	 * Counts painted frames in which the car was moving.
	 */
	public static int movingFrames;
	public static boolean raining;
	/**
	 * Rain streak start points {x, y, ...}. paint moves each one 2 right and 12 down per frame,
	 * wrapping at 128 and 160, and reads only the first two columns.
	 */
	public static int[][] rainDrops = { { 10, 90, 10, 10 }, { 20, 100, 10, 10 }, { 30, 120, 10, 10 },
			{ 40, 110, 10, 10 }, { 50, 120, 10, 10 }, { 60, 160, 10, 10 }, { 70, 150, 8, 10 }, { 80, 170, 10, 10 },
			{ 90, 130, 10, 10 }, { 100, 110, 10, 10 }, { 120, 100, 10, 10 }, { 130, 120, 10, 10 },
			{ 140, 150, 10, 10 }, { 150, 160, 10, 10 }, { 160, 130, 10, 10 }, { 15, 50, 10, 10 },
			{ 25, 40, 10, 10 }, { 35, 70, 10, 10 }, { 45, 60, 10, 10 }, { 55, 40, 10, 10 }, { 65, 20, 10, 10 },
			{ 75, 80, 10, 10 }, { 85, 50, 10, 10 }, { 95, 70, 10, 10 }, { 105, 80, 10, 10 }, { 125, 90, 10, 10 },
			{ 135, 80, 10, 10 }, { 145, 60, 10, 10 }, { 155, 50, 10, 10 }, { 165, 70, 10, 10 } };
	/**
	 * Advanced by two on each background paint and wrapped to 0 after 127.
	 */
	public int skyScroll;

	/**
	 * Resets shared race state for a new race. Outside mode 42 the player starts last, at position
	 * 10, from track position 0. In mode 42 the player keeps its previous position and takes that
	 * grid row's start position. Every car row, the tenth included, is copied from
	 * opponentStartStates, with the canvas speed bonus added to the speed column only.
	 */
	public RaceScreen(GameState game, byte type) {
		this.game = game;

		trackPosition = 0;

		if (42 != game.mode)
			position = 10;

		for (int i = 0; i < ranking.length; i++) {
			ranking[i] = i;

			// Grid row position - 1 is the slot the player takes; with position 3 the player
			// starts at 1507328.
			if (42 == game.mode && i == position - 1)
				trackPosition = opponentStartStates[i][0];
			for (int j = 0; j < opponents[i].length; j++)
				opponents[i][j] = ((j == 1) ? (opponentStartStates[i][j] + game.canvas.opponentSpeedBonus)
						: opponentStartStates[i][j]);
			// Race time, lap start and paused time start from zero for each row.
			opponentTimes[i][0] = opponentTimes[i][1] = opponentTimes[i][2] = 0L;
		}
		finishTime = 0L;
		minLapTime = 0;
		lapsCompleted = 0;
		lastLapTime = 0;
		lapStartTime = 0L;
		pointsEarned = 0;
		speed = 0;
		steering = 0;
		steeringFrame = 1;
		raceTime = 0;
		playerX = 46;
		playerY = 153;
		playerMapIndex = 0;
		// Crash penalties from an earlier race do not carry over.
		maxSpeed = boostLimit;
		driftFactor = game.canvas.drift;

		// shuffle the driver names
		for (int i = 0; i < driverNames.length - 1; i++) {
			int j;
			// Shifting before Math.abs keeps the result non-negative: Math.abs of
			// Integer.MIN_VALUE stays negative, but a shifted value can never equal it.
			while ((j = Math.abs(random.nextInt() >> 1) % (driverNames.length - 1)) == i) {
			}
			String name = driverNames[j];
			driverNames[j] = driverNames[i];
			driverNames[i] = name;
		}

		// let some opponents weave across the road
		for (int i = 0; i < 4; i++) {
			int j = Math.abs(random.nextInt() >> 1) % (driverNames.length - 1);
			opponents[j][8] = 1;
		}
		crossingLine = false;
		curve = 0;
		curveTotal = 0;
		curveIndex = 0;
		raining = false;
		colorScheme = 0;
		// Cloudy returns early, so only Drizzle turns rain on; both use scheme 3.
		if ("Cloudy".equals(weather)) {
			colorScheme = 3;
			return;
		}
		if ("Drizzle".equals(weather)) {
			colorScheme = 3;
			raining = true;
		}
	}

	/**
	 * Gives the player pointsTable[position - 1] and credits the car in each ranking slot with
	 * that slot's points, as race points in column 4 and added to total points in column 5. A
	 * position outside 1 to 11 throws, which is caught and printed, and game.score is then
	 * unchanged.
	 */
	public final void setScore() {
		try {
			pointsEarned = pointsTable[position - 1];
			game.score += pointsEarned;
			for (int i = 0; i < ranking.length; i++) {
				opponents[ranking[i]][4] = pointsTable[i];
				opponents[ranking[i]][5] += pointsTable[i];
			}
		} catch (Exception e) {
			System.out.println("error in setScore = " + e);
		}
	}

	// add the race points to the standings, sort them and find the player's rank
	public final void setTotalScores() {
		// Opponent i's race points are found through driverNames[i], so the names must still be in
		// this race's shuffled order.
		try {
			for (int k = 0; k < standings.length; k++)
				for (int i = 0; i < opponentCount; i++)
					if (standings[k].name.equals(driverNames[i])) {
						standings[k].points += opponents[i][4];
						break;
					}

			// Exchange sort, highest points first: slot k swaps with any later slot that has more
			// points, so it ends with the largest remaining value; ties do not swap.
			for (int k = 0; k < standings.length - 1; k++)
				for (int i = k; i < standings.length; i++)
					if (standings[k].points < standings[i].points) {
						Driver driver = standings[k];
						standings[k] = standings[i];
						standings[i] = driver;
					}

			// The rank is the first slot whose points the player's score reaches, which equals the
			// number of drivers with strictly more points; with 120, 100, 90 and a score of 100 it
			// is 1. If every driver has more, it stays standings.length.
			game.totalRank = standings.length;
			for (int k = 0; k < standings.length; k++)
				if (game.score >= standings[k].points) {
					game.totalRank = k;
					return;
				}

		} catch (Exception e) {
			System.out.println("set Total Scores = " + e);
		}
	}

	/**
	 * Copies all opponent rows and times into the saved tables, then stores the player's race
	 * time, crossing flag, laps and position in the tenth row. The player's position gets the same
	 * 524288 offset that update adds when it compares the player with opponents.
	 */
	public static void saveRaceState() {
		for (int i = 0; i < opponentCount; i++) {
			for (int j = 0; j < opponents[i].length; j++)
				savedOpponents[i][j] = opponents[i][j];

			for (int j = 0; j < opponentTimes[i].length; j++)
				savedTimes[i][j] = opponentTimes[i][j];
		}
		savedTimes[opponentCount][0] = raceTime;
		savedOpponents[opponentCount][7] = (crossingLine ? 1 : 0);
		savedOpponents[opponentCount][3] = lapsCompleted;
		savedOpponents[opponentCount][0] = (trackPosition + 524288);
	}

	// estimate the remaining times and sort the drivers by time
	public final void computeRanking() {
		// The player gets an estimate only while it has not finished all laps.
		int count = opponentCount;
		if (lapsCompleted < GameState.lapCount)
			count++;
		for (int j = 0; j < count; j++)
			if (savedOpponents[j][3] < GameState.lapCount) {
				// Distance left is measured to the lap point at 3276800: straight there if the car
				// has wrapped but not reached it yet, otherwise to the lap end plus 3276800.
				int remaining = 1 == savedOpponents[j][7] && savedOpponents[j][0] < 3276800
						? 3276800 - savedOpponents[j][0]
						: trackLength - savedOpponents[j][0] + 3276800;
				// Each further unfinished lap adds 180000 ms, and the remaining distance converts
				// at 100 ms per 65536 units. Example: lapCount 3, one lap done, no wrap, at
				// 40000000 on an 80871424 lap: 44148224 remaining gives 44148224*100>>16 = 67364,
				// so finishTime + 180000 + 67364.
				savedTimes[j][0] = finishTime + (GameState.lapCount - savedOpponents[j][3] - 1) * 180000
						+ (remaining * 100L >> 16);
			}

		try {
			// Sorts only the first nine slots by time; the last slot, which holds the player after
			// the constructor's reset, is left out and inserted below.
			for (int i = 0; i < savedOpponents.length - 1 - 1; i++) {
				for (int j = i + 1; j < savedOpponents.length - 1; j++) {
					if (savedTimes[ranking[i]][0] > savedTimes[ranking[j]][0]) {
						int k = ranking[i];
						ranking[i] = ranking[j];
						ranking[j] = k;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("error in getTimeWiseSorting() = " + e);
		}

		// put the player at its own position
		int player = ranking[opponentCount];
		for (int k = opponentCount; k > position - 1; k--)
			ranking[k] = ranking[k - 1];
		ranking[position - 1] = player;

		// No car placed behind the player may show a faster time, so any such estimate is raised
		// to raceTime.
		for (int k = position; k < ranking.length; k++)
			if (savedTimes[ranking[k]][0] < raceTime)
				savedTimes[ranking[k]][0] += raceTime - savedTimes[ranking[k]][0];

		// A car cannot show more laps than the car ranked just ahead of it when that car has not
		// finished.
		for (int i = 1; i < ranking.length; i++)
			if (savedOpponents[ranking[i - 1]][3] < GameState.lapCount
					&& savedOpponents[ranking[i]][3] > savedOpponents[ranking[i - 1]][3])
				savedOpponents[ranking[i]][3] = savedOpponents[ranking[i - 1]][3];
	}

	// move the player and the opponents
	public final void update() {
		// One tick of movement; curveTable, mapPoints and trackLength must already hold the
		// current track's data.
		trackPosition += speed;

		// Past the lap end the position wraps, and both the curve search and the map search
		// restart from the first row.
		if (trackPosition > trackLength) {
			trackPosition -= trackLength;
			crossingLine = true;
			playerMapIndex = 0;
			curveIndex = 0;
		}

		// After a wrap, the lap counts once the player's position plus 524288 passes 3276800,
		// which is 524288 units before the point where opponents' laps count.
		if (crossingLine && trackPosition + 524288 > 3276800) {
			crossingLine = false;

			if (lapsCompleted != 0) {
				lastLapTime = (int) (System.currentTimeMillis() - lapStartTime);

				if (lastLapTime < minLapTime)
					lastLapTime = minLapTime;

				lapStartTime = System.currentTimeMillis();
			}

			// && binds tighter than ||: the player finishes after the last lap outside mode 50, or
			// after any counted lap in modes 34 and 40. raceTime is recomputed at each such
			// crossing, but finishTime keeps its first value, with 0 meaning unset.
			if (++lapsCompleted >= GameState.lapCount && 50 != game.mode
					|| lapsCompleted > 0 && (34 == game.mode || 40 == game.mode)) {
				raceTime = (int) (System.currentTimeMillis() - game.raceStartTime - game.pauseTime);

				if (0L == finishTime) {
					finishTime = raceTime;

					game.raceOver = true;
					game.canvas.tickCounter = 0;
				}
			}
		}

		while (playerMapIndex < mapPoints.length - 1 && mapPoints[playerMapIndex][0] < trackPosition)
			playerMapIndex++;

		// Adds the delta of every section whose end the player has passed.
		while (curveIndex < curveTable.length && curveTable[curveIndex][0] < trackPosition) {
			curveTotal += curveTable[curveIndex][1];
			curveIndex++;
		}

		// Interpolates into the current section: curve = curveTotal + delta - delta*(end -
		// pos)/length. Example: section {9830400, -96, 3276800} at 8192000 gives
		// -96*1638400/3276800 = -48, so curve = curveTotal - 48, halfway into the bend.
		curve = curveTotal - (curveTable[curveIndex][1] * (curveTable[curveIndex][0] - trackPosition)
				/ curveTable[curveIndex][2] - curveTable[curveIndex][1]);

		// With neither direction held, steering eases back toward 0 by one step per tick; holding
		// both leaves it unchanged within its limits.
		if (!game.left && !game.right) {
			if (steering > 0)
				steering--;
			else if (steering < 0)
				steering++;
		}

		if (game.left && steering > -4)
			steering--;

		if (game.right && steering < 4)
			steering++;

		// Acceleration is 1024 per tick, so a car at rest reaches 124519 after 122 ticks.
		if (game.up || game.autoAcceleration) {
			speed += 1024;

			if (speed > maxSpeed)
				speed = maxSpeed;
		}

		// With auto acceleration the brake takes 2048 to outweigh the 1024 just added, for a net
		// loss of 1024 per tick.
		if (game.down) {
			speed -= 1024;

			if (game.autoAcceleration)
				speed -= 1024;

			if (speed < 0)
				speed = 0;
		}

		// Example: curve 96 gives 96*1114112>>6 = 1671168, and with steering 4 the scenery then
		// moves 4*1671168>>21 = 3 pixels per tick.
		curveForce = curve * 1114112 >> 6;

		// The scenery scrolls only while steering in a bend, and the offset wraps by 128, the
		// spacing of the background copies in paintBackground.
		if (curve > 0) {
			backgroundOffset -= steering * curveForce >> 21;

			if (backgroundOffset < -127)
				backgroundOffset += 128;
		}

		if (curve < 0) {
			backgroundOffset += steering * curveForce >> 21;

			if (backgroundOffset > 128)
				backgroundOffset -= 128;
		}

		// Steering moves the car only while it is moving. With curve below -5, steering left moves
		// at half rate, where >> 1 rounds -1 to -1 and -3 to -2.
		if (steering < 0) {
			if (speed > 0) {
				if (curve < -5)
					playerX += steering >> 1;
				else
					playerX += steering;
			}
		} else if (steering > 0 && speed > 0)
			playerX += steering;

		// the curve pushes the car outwards
		if (speed > 0 && (curve < 0 || curve > 0)) {
			if (steering != 0)
				playerX += curve * -driftFactor * (speed >> 8) >> 19;
			else
				playerX += curve * -driftFactor * (speed >> 8) >> 18;
		}

		steeringFrame = steering > 0 ? 2 : steering < 0 ? 0 : 1;

		// Left edge hit: push back, slow when above the threshold, lower maxSpeed to no less than
		// 78643 and play the hit sound. After the push the car still fails the roadLeft test
		// below, so it can be slowed twice in one tick.
		if (playerX < offroadLeft) {
			playerX += offroadPushBack;

			if (speed > slowdownThreshold)
				speed -= offroadSlowdown;
			maxSpeed -= game.canvas.crashPenalty;

			if (maxSpeed < 78643)
				maxSpeed = 78643;

			if (game.soundEnabled)
				MusicPlayer.playSound(MusicPlayer.hitSound, 1);
		}

		if (playerX < roadLeft) {
			if (speed > slowdownThreshold)
				speed -= offroadSlowdown;
		} else if (playerX > roadRight) {
			playerX -= offroadPushBack;

			if (speed > slowdownThreshold)
				speed -= offroadSlowdown;

			maxSpeed -= game.canvas.crashPenalty;

			if (maxSpeed < 78643)
				maxSpeed = 78643;

			if (game.soundEnabled)
				MusicPlayer.playSound(MusicPlayer.hitSound, 1);

			if (game.effectsEnabled) {
				try {
					DeviceControl.startVibra(50, 200L);
				} catch (Exception e) {
				}
			}
		}

		if (speed < 0)
			speed = 0;

		playerY = 155;

		// The live position is recounted each tick from 1, plus one for each car ahead. Once the
		// race is over it is frozen, except in the tick flagged by tickCounter -1.
		if (!game.raceOver)
			position = 1;

		for (int i = 0; i < opponentCount; i++) {
			opponents[i][0] += opponents[i][1];

			// Opponent wrap mirrors the player's: it sets the crossing flag and restarts the map
			// search.
			if (opponents[i][0] > trackLength) {
				opponents[i][0] -= trackLength;
				opponents[i][7] = 1;
				opponents[i][9] = 0;
			}

			// An opponent's lap counts once it passes 3276800 after a wrap. Its time adds the span
			// since its lap start, less the paused time in column 2; the first lap is timed from
			// the race start.
			if (1 == opponents[i][7] && opponents[i][0] > 3276800) {
				opponents[i][7] = 0;

				if (0 == opponents[i][3])
					opponentTimes[i][1] = game.raceStartTime;

				opponentTimes[i][0] += System.currentTimeMillis() - opponentTimes[i][1] - opponentTimes[i][2];

				opponentTimes[i][2] = 0L;
				opponentTimes[i][1] = System.currentTimeMillis();

				// An opponent ends the race only when it has finished all laps, is more than one
				// lap ahead of the player and no finish time is set yet; tickCounter -1 lets the
				// position be counted once more in this tick.
				if (++opponents[i][3] >= GameState.lapCount && opponents[i][3] - lapsCompleted > 1
						&& 0L == finishTime) {
					finishTime = opponentTimes[i][0];

					game.raceOver = true;
					game.canvas.tickCounter = -1;
				}
			}

			while (opponents[i][9] < mapPoints.length - 1 && mapPoints[opponents[i][9]][0] < opponents[i][0])
				opponents[i][9]++;

			// Distance ahead of the player, wrapped into 0 to trackLength.
			int distance;
			if ((distance = opponents[i][0] - trackPosition) < 0)
				distance += trackLength;

			// weave only while close in front of the player
			if (distance < 1966080 && distance > 655360) {
				// Weave state in column 8: 1 moves right by 3 up to lateral 48, -1 moves left by 1
				// down to -32, a value above 1 counts a pause down to 1 and then moves right
				// again, and 0 does nothing. At each end, a roll of 8 or 9 out of 0 to 9 starts a
				// pause of 0 to 29 ticks, otherwise the car turns back; a pause of 0 ends that
				// car's weaving.
				if (1 == opponents[i][8]) {
					if (opponents[i][6] < 48)
						opponents[i][6] += 3;
					else if ((Math.abs(random.nextInt()) >> 1) % 10 > 7)
						opponents[i][8] = (Math.abs(random.nextInt()) >> 1) % 30;
					else
						opponents[i][8] = -1;
				} else if (-1 == opponents[i][8]) {
					if (opponents[i][6] <= -32) {
						if ((Math.abs(random.nextInt()) >> 1) % 10 > 7)
							opponents[i][8] = (Math.abs(random.nextInt()) >> 1) % 30;
						else
							opponents[i][8] = 1;
					} else
						opponents[i][6] -= 1;
				} else if (opponents[i][8] > 1) {
					opponents[i][8] -= 1;
				}

				// Screen offset from the lateral position: 48*4587520>>4 = 13762560 and -32 gives
				// -9175040, matching the start table. It is updated only inside the weave window.
				opponents[i][2] = opponents[i][6] * 4587520 >> 4;
			}

			// A car is ahead if its lap count plus its crossing flag is higher, or equal while its
			// position is beyond the player's plus 524288.
			if ((!game.raceOver || game.raceOver && -1 == game.canvas.tickCounter)
					&& (opponents[i][3] + opponents[i][7] > lapsCompleted + (crossingLine ? 1 : 0)
							|| opponents[i][3] + opponents[i][7] == lapsCompleted + (crossingLine ? 1 : 0)
									&& opponents[i][0] > trackPosition + 524288))
				position++;
		}

		// Clears the one-tick flag set when an opponent finished.
		if (game.raceOver && -1 == game.canvas.tickCounter)
			game.canvas.tickCounter = 0;
	}

	// place the player third with random times around it
	public final void arrangeFinalRanking() {
		System.out.println("makhtoob");
		// Fixes the player at third place: the slots are reset to identity, then the player, index
		// 9, swaps with car 2.
		position = 3;

		for (int i = 0; i < ranking.length; i++)
			ranking[i] = i;

		ranking[position - 1] = 9;
		ranking[9] = position - 1;
		savedTimes[9][0] = finishTime;

		System.out.println("pTime:" + finishTime);

		// Working outward from the player's finishTime, cars ahead each get 0 to 999 ms less than
		// the car behind them and cars behind each get 0 to 999 ms more. With finishTime 200000,
		// slot 1 might get 199400 and slot 0 199000.
		for (int i = position - 2; i >= 0; i--)
			savedTimes[ranking[i]][0] = (savedTimes[ranking[i + 1]][0] - (Math.abs(random.nextInt()) >> 1) % 1000);

		for (int i = position; i < ranking.length; i++)
			savedTimes[ranking[i]][0] = (savedTimes[ranking[i - 1]][0] + (Math.abs(random.nextInt()) >> 1) % 1000);
	}

	/**
	 * Draws one frame and also applies opponent contact penalties, so contact is checked only when
	 * a frame is painted. Layers go scenery, ground bands below the horizon at row 94, road, start
	 * line, opponents, player, rain, HUD and mini map, each covering the ones before it.
	 */
	public final void paint(Graphics graphics) {
		paintBackground(graphics);

		graphics.translate(0, 94);

		stripeY = 94;
		stripeOffset -= speed << 2;

		// Keeps stripeOffset between -382293 and 0 and counts the wraps for colour parity;
		// stripeDepth is then 0 to 382293, the depth of the nearest band edge.
		while (stripeOffset < -382293) {
			stripeOffset += 382293;
			stripeCount++;
		}

		stripeDepth = stripeOffset + 382293;

		for (int i = 0; i < 12; i++) {
			previousStripeY = stripeY;
			// Perspective row = 27525120/(depth+1); a band from depth 382293 to 764586 spans rows
			// 71 to 35 below the horizon, and each farther band is thinner.
			stripeY = 27525120 / (stripeDepth + 1);

			graphics.setColor((i + stripeCount) % 2 == 0 ? stripeColor : roadColor);
			// Depth 0 would put the row far past the screen, so that band is skipped; the first
			// band's near edge is row 94 here, below the screen's bottom.
			if (stripeDepth > 0) {
				graphics.fillRect(0, stripeY, 128, previousStripeY - stripeY);
			}
			stripeDepth += 382293;
		}

		// Fills the strip between the farthest band and the horizon.
		graphics.setColor(roadColor);
		graphics.fillRect(0, 0, 128, stripeY);

		graphics.translate(0, -94);

		for (int i = 0; i < roadBaseX.length; i += 2) {
			int shift = roadCurveFactors[i >> 1] * curve >> 20;

			roadX[i] = shift + roadBaseX[i];
			roadX[i + 1] = shift + roadBaseX[i + 1];
		}

		graphics.translate(viewOffsetX, 0);

		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		// Each road segment between two rows is drawn as two triangles in an ARGB colour through
		// the Nokia DirectGraphics API.
		directGraphics.fillTriangle(roadX[0], roadY[0], roadX[1], roadY[0], roadX[3], roadY[1], -8882056);
		directGraphics.fillTriangle(roadX[0], roadY[0], roadX[3], roadY[1], roadX[2], roadY[1], -8882056);
		directGraphics.fillTriangle(roadX[2], roadY[1], roadX[3], roadY[1], roadX[5], roadY[2], -8882056);
		directGraphics.fillTriangle(roadX[2], roadY[1], roadX[5], roadY[2], roadX[4], roadY[2], -8882056);
		directGraphics.fillTriangle(roadX[4], roadY[2], roadX[5], roadY[2], roadX[7], roadY[3], -8882056);
		directGraphics.fillTriangle(roadX[4], roadY[2], roadX[7], roadY[3], roadX[6], roadY[3], -8882056);

		if (speed > 0) {
			movingFrames++;
		}

		// start line
		if (trackPosition < 3276800) {
			int distance = 3276800 - trackPosition;
			int screenY = 94 + 27525120 / (distance + 1);
			if (screenY < 160) {
				// rowCurveFactors is indexed by the row below the horizon, so the line bends with
				// the road.
				int centerX = 64 + (curve * rowCurveFactors[screenY - 94] >> 20);

				// Image size 2 beyond a quarter of drawDistance, 1 beyond an eighth, else 0.
				int size = distance > drawDistance >> 2 ? 2 : distance > drawDistance >> 3 ? 1 : 0;

				int halfWidth = 52756480 / (distance + 1);

				// The image is centred on the line's left end, and the white line spans both ends.
				graphics.drawImage(startLineImages[size], centerX - halfWidth, screenY, Graphics.HCENTER | Graphics.BOTTOM);

				graphics.setColor(16777215);

				graphics.drawLine(centerX - halfWidth, screenY, centerX + halfWidth, screenY);
			}
		}

		for (int i = 0; i < opponentCount; i++) {
			int distance;
			if ((distance = opponents[i][0] - trackPosition) < 0) {
				distance += trackLength;
			}

			// Only cars ahead within drawDistance that land above row 160 are drawn.
			if (distance > 0 && distance < drawDistance) {
				int screenY = 94 + 27525120 / (distance + 1);
				if (screenY < 160) {
					// The lateral offset is divided by the distance, so cars converge toward the
					// centre with depth; 13762560 at 655360 away gives 20 pixels right.
					int screenX = 64 + opponents[i][2] / (distance + 1)
							+ (curve * rowCurveFactors[screenY - 94] >> 20);

					// Five sprite sizes by distance, with 4 the farthest; the car type alternates
					// by row parity.
					int size = distance > 1638400 ? 4
							: distance > 1179648 ? 3 : distance > 917504 ? 2 : distance > 655360 ? 1 : 0;

					graphics.drawImage(opponentCarImages[i % 2][size], screenX, screenY, Graphics.HCENTER | Graphics.BOTTOM);

					// collision with the player's car
					if (screenY < playerY && screenY > playerY - (playerCarImages[steeringFrame].getHeight() >> 1)
							&& Math.abs(screenX - playerX) < (playerCarImages[steeringFrame].getWidth() >> 1)
									+ (opponentCarImages[i % 2][size].getWidth() >> 1)) {
						// Contact means the opponent's bottom row lies in the lower half of the
						// player sprite's height and the centres are closer than half the two
						// widths combined. The test repeats on every frame of overlap, halving
						// speed each time, and maxSpeed falls to no less than 114035.
						speed >>= 1;
						maxSpeed -= game.canvas.crashPenalty;

						if (maxSpeed < 114035) {
							maxSpeed = 114035;
						}

						if (game.soundEnabled) {
							MusicPlayer.playSound(MusicPlayer.hitSound, 1);
						}

						if (game.effectsEnabled) {
							try {
								DeviceControl.startVibra(50, 200L);
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		// Undoes the shift so the player car, rain and HUD use screen coordinates.
		graphics.translate(-viewOffsetX, 0);

		graphics.drawImage(playerCarImages[steeringFrame], playerX, playerY, Graphics.HCENTER | Graphics.BOTTOM);

		if (raining) {
			graphics.setColor(11184810);

			for (int i = 0; i < rainDrops.length; i++) {
				rainDrops[i][0] += 2;
				rainDrops[i][1] += 12;

				if (rainDrops[i][0] >= 128)
					rainDrops[i][0] -= 128;

				if (rainDrops[i][1] >= 160)
					rainDrops[i][1] -= 160;

				// Each streak runs 4 pixels right and 10 down from its point.
				graphics.drawLine(rainDrops[i][0], rainDrops[i][1], rainDrops[i][0] + 4, rainDrops[i][1] + 10);
			}
		}

		graphics.setClip(0, 0, 128, 160);
		graphics.setColor(255, 0, 0);

		// Display speed is speed*150>>16, so maxSpeed 124519 shows 285 kmh.
		int kmh = speed * 150 >> 16;

		graphics.setFont(game.titleFont);

		textBuffer.setLength(0);
		textBuffer.append(kmh);
		textBuffer.append(speedUnit);
		text = textBuffer.toString();
		graphics.drawString(text, 5, 1, Graphics.LEFT | Graphics.TOP);

		textBuffer.setLength(0);
		textBuffer.append(lapLabel);

		// Lap and position readouts are hidden in modes 50, 34 and 40; the lap shown is the one
		// being driven, capped at lapCount once all laps are done.
		if (50 != game.mode && 34 != game.mode && 40 != game.mode) {
			if (lapsCompleted >= GameState.lapCount) {
				textBuffer.append(GameState.lapCount);
				textBuffer.append("/");
				textBuffer.append(GameState.lapCount);
			} else {
				textBuffer.append(lapsCompleted + 1);
				textBuffer.append("/");
				textBuffer.append(GameState.lapCount);
			}
			text = textBuffer.toString();
			graphics.drawString(text, 5, 15, Graphics.LEFT | Graphics.TOP);

			textBuffer.setLength(0);
			textBuffer.append(position);
			textBuffer.append("/");
			textBuffer.append(opponentCount + 1);
			text = textBuffer.toString();
			graphics.drawString(text, 123, 1, Graphics.RIGHT | Graphics.TOP);
		}

		// The running time appears once the countdown is at 2 or below, with paused time removed.
		if (game.countdown <= 2) {
			long elapsed = System.currentTimeMillis() - game.raceStartTime - game.pauseTime;
			graphics.setFont(game.smallFont);
			graphics.setColor(0, 0, 0);
			graphics.drawString(GameState.formatTime(elapsed), 8, 33, Graphics.LEFT | Graphics.TOP);
		}

		text = null;

		// mini map with the opponent and player markers
		graphics.drawImage(trackMapImages[game.trackNo], 60, 25, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < opponentCount; i++) {
			// The marker x is mirrored against the map width as 60 + width - x - 3, and both
			// coordinates shift by 3 to centre a 7 by 6 marker.
			int markerX = 60 + (trackMapImages[game.trackNo].getWidth() - mapPoints[opponents[i][9]][1]) - 3;
			int markerY = 25 + (mapPoints[opponents[i][9]][2] - 3);
			// The clip shows one 7 pixel frame of markerImage: drawing it 21 pixels to the left
			// shows the opponent frame, and 14 pixels to the left shows the player's.
			graphics.setClip(markerX, markerY, 7, 6);
			graphics.clipRect(markerX, markerY, 7, 6);
			graphics.drawImage(game.markerImage, markerX - 21, markerY, Graphics.LEFT | Graphics.TOP);
		}

		int markerX = 60 + (trackMapImages[game.trackNo].getWidth() - mapPoints[playerMapIndex][1]) - 3;
		int markerY = 25 + (mapPoints[playerMapIndex][2] - 3);
		graphics.setClip(markerX, markerY, 7, 6);
		graphics.clipRect(markerX, markerY, 7, 6);
		graphics.drawImage(game.markerImage, markerX - 14, markerY, Graphics.LEFT | Graphics.TOP);

		// Restores the full-screen clip for later drawing.
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Fills the sky down to the horizon, then tiles the far scenery (bottom at row 86) and the
	 * near scenery (bottom at row 94) three times at 128 pixel spacing around backgroundOffset, so
	 * the wrapping in update keeps the screen covered.
	 */
	private void paintBackground(Graphics graphics) {
		graphics.setColor(skyColor);
		graphics.fillRect(0, 0, 128, 94);

		skyScroll += 2;
		if (skyScroll > 127) {
			skyScroll = 0;
		}

		graphics.drawImage(game.background, -128 + backgroundOffset, 86, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.background, backgroundOffset, 86, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.background, 128 + backgroundOffset, 86, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.nearSceneryImage, -128 + backgroundOffset, 94, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.nearSceneryImage, backgroundOffset, 94, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawImage(game.nearSceneryImage, 128 + backgroundOffset, 94, Graphics.LEFT | Graphics.BOTTOM);
	}
}
