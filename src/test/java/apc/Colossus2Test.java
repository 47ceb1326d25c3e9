/*
 * Tests the robot in two ways: whole one-round battles run through the Robocode engine, and unit
 * tests that drive its event handlers against a Mockito peer. The unit tests then check the
 * robot's static fields and the peer calls it made. robot() must run before any handler so the
 * peer answers position, heading and field size. The statics outlive each instance, so
 * resetStatics clears them after every test.
 */
package apc;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import robocode.Bullet;
import robocode.BattleResults;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.ScannedRobotEvent;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

class Colossus2Test {

	//a battle of one round on an 800x600 field, through Robocode itself
	static BattleResults[] battle(String... opponents) {
		RobocodeEngine engine = new RobocodeEngine(new File("target"));
		// a one-element holder, so the anonymous listener can store the results from inside its
		// callback.
		BattleResults[][] results = new BattleResults[1][];
		engine.addBattleListener(new BattleAdaptor() {
			// sorted by rank, so index 0 is the winner.
			public void onBattleCompleted(BattleCompletedEvent e) { results[0] = e.getSortedResults(); }
		});
		String robots = "apc.Colossus2*," + String.join(",", opponents);
		// true makes runBattle wait until the battle is over, so results[0] is set by the next
		// line.
		engine.runBattle(new BattleSpecification(1, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
		assertEquals(opponents.length + 1, results[0].length, "every robot asked for takes part");
		// the best-ranked entry must be this robot.
		assertEquals("apc.Colossus2*", results[0][0].getTeamLeaderName());
		return results[0];
	}

	@Test
	void fightsOneRobotAndWins() {
		assertTrue(battle("sample.SittingDuck")[0].getBulletDamage() > 0);
	}

	@Test
	void meleeKillsEveryRobotOneAfterTheOther() {
		BattleResults colossus = battle("sample.SittingDuck", "sample.SittingDuck")[0];
		assertEquals(1, colossus.getFirsts());
		// each sitting duck starts with 100 energy, so 200 means both were shot down completely.
		assertEquals(200, colossus.getBulletDamage(), 0.001);
	}

	//the robot's peer is faked: the robot at (x, y) with a heading in degrees, on an 800x600 field
	final IAdvancedRobotPeer peer = mock(IAdvancedRobotPeer.class);

	Colossus2 robot(double x, double y, double heading) {
		when(peer.getX()).thenReturn(x);
		when(peer.getY()).thenReturn(y);
		when(peer.getBodyHeading()).thenReturn(Math.toRadians(heading));
		when(peer.getBattleFieldWidth()).thenReturn(800.0);
		when(peer.getBattleFieldHeight()).thenReturn(600.0);
		Colossus2 robot = new Colossus2();
		robot.setPeer(peer);
		return robot;
	}

	static ScannedRobotEvent scan(String name, double bearing, double distance) {
		// energy 100, bearing turned into radians, heading and velocity 0, not a sentry.
		return new ScannedRobotEvent(name, 100, Math.toRadians(bearing), distance, 0, 0, false);
	}

	static HitByBulletEvent hitBy(String shooter) {
		// a power-1 bullet fired by shooter at this robot, arriving from bearing 45 degrees, which
		// the retaliation test expects as the body turn.
		return new HitByBulletEvent(Math.toRadians(45), new Bullet(0, 0, 0, 1, shooter, "apc.Colossus2*", true, 1));
	}

	@AfterEach
	void resetStatics() {
		// called with null before the fields below are set back.
		new Colossus2().onRobotDeath(null);
		Colossus2.targetScan = new double[5];
		Colossus2.targetName = Colossus2.lastBulletHitRobotName = null;
		Colossus2.numberOfHits = 0;
		Colossus2.scannedX = Colossus2.scannedY = Colossus2.predictedX_T = Colossus2.predictedY_T = 0;
	}

	@Test
	void retaliatesOnTheFourthHitInARowFromOneRobot() {
		Colossus2 robot = robot(400, 300, 0);
		// the Tracker hit breaks the Walls run, so the three Walls hits after it count from one
		// again.
		String[] shooters = {"sample.Walls", "sample.Walls", "sample.Walls", "sample.Tracker",
				"sample.Walls", "sample.Walls", "sample.Walls"};
		for (String shooter : shooters)
			robot.onHitByBullet(hitBy(shooter));
		assertNull(Colossus2.targetName);
		verify(peer, never()).setTurnBody(anyDouble());
		// new String checks that shooters are matched by content, not by reference.
		robot.onHitByBullet(hitBy(new String("sample.Walls")));
		assertEquals("sample.Walls", Colossus2.targetName);
		verify(peer).setTurnBody(Math.toRadians(45));
	}

	@Test
	void turnsToTheCentreAfterHittingAWall() {
		// at x=50 heading north, the wall lies at -90 degrees; turning 90 faces east toward the
		// centre at x=400.
		robot(50, 300, 0).onHitWall(new HitWallEvent(Math.toRadians(-90)));
		verify(peer).setTurnBody(Math.toRadians(90));
		verify(peer).move(120);
	}

	@Test
	void backsOffARobotInFrontAndGoesAheadOfOneBehind() {
		Colossus2 robot = robot(400, 300, 0);
		// this scan supplies the 40 that targetScan[2] must hold once the hit locks onto this
		// robot.
		robot.onScannedRobot(scan("sample.RamFire", 90, 40));
		robot.onHitRobot(new HitRobotEvent(new String("sample.RamFire"), Math.toRadians(90), 100, false));
		verify(peer).setMove(-100);
		assertEquals("sample.RamFire", Colossus2.targetName);
		assertEquals(40, Colossus2.targetScan[2]);
		// a hit from the other side, at -90 degrees, makes the robot move forward instead.
		robot.onHitRobot(new HitRobotEvent("sample.RamFire", Math.toRadians(-90), 100, false));
		verify(peer).setMove(100);
		// a hit from a different robot moves the target to it.
		robot.onHitRobot(new HitRobotEvent("sample.Tracker", 0, 100, false));
		assertEquals("sample.Tracker", Colossus2.targetName);
	}

	@Test
	void paintsTheScannedAndThePredictedPosition() {
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
		Colossus2.scannedX = Colossus2.scannedY = 300;
		Colossus2.predictedX_T = 300;
		Colossus2.predictedY_T = 100;
		robot(100, 300, 0).onPaint(image.createGraphics());
		// the scanned spot is painted half-transparent red and the predicted spot opaque blue.
		assertEquals(0x80FF0000, image.getRGB(310, 290));
		assertEquals(0xFF0000FF, image.getRGB(300, 100));
	}

	@Test
	void keepsOneRowPerScannedRobot() {
		Colossus2 robot = robot(400, 300, 0);
		robot.onScannedRobot(scan("sample.Walls", 10, 300));
		robot.onScannedRobot(scan("sample.Tracker", 20, 200));
		robot.onScannedRobot(scan(new String("sample.Walls"), 30, 250));
		// a second scan under an equal name updates its row instead of adding one; rows start at
		// index 1.
		assertEquals(2, Colossus2.RSlength);
		assertArrayEquals(new String[] {"sample.Walls", "sample.Tracker"}, new String[] {Colossus2.RSnames[1], Colossus2.RSnames[2]});
		// each row holds energy, bearing in degrees, distance, then two zeros here.
		assertArrayEquals(new double[] {100, 30, 250, 0, 0}, Colossus2.RS[1], 0.001);
		for (int i = 1; i <= 20; i++)
			robot.onScannedRobot(scan("sample.SittingDuck (" + i + ")", 0, 100));
		// 2 rows plus 20 new names still leave 19, the most the table keeps.
		assertEquals(19, Colossus2.RSlength);
	}

	@Test
	void updatesTheLockedTargetAndFiresWhenItIsScanned() {
		Colossus2 robot = robot(400, 300, 0);
		// with targeting on and a locked name, a matching scan refreshes targetScan and fires.
		Colossus2.targetingMode = true;
		Colossus2.targetName = "sample.Walls";
		robot.onScannedRobot(scan(new String("sample.Walls"), 30, 200));
		assertEquals(200, Colossus2.targetScan[2]);
		verify(peer).setFire(anyDouble());
	}

	@Test
	void nearestRobotIsTheClosestFilledRow() {
		Colossus2.RS[3][2] = 200;
		Colossus2.RS[5][2] = 120;
		Colossus2.RS[7][2] = 300;
		// rows whose distance is 0 count as empty, so row 5 at 120 wins.
		assertEquals(5, robot(400, 300, 0).nearestRobot());
	}

	@Test
	void bearingToTargetIsRelativeToTheHeading() {
		Colossus2 robot = robot(400, 300, 0);
		// y grows upward, so a point 200 above the robot lies dead ahead at 0 degrees.
		assertEquals(0, robot.bearingToTarget(new double[] {400, 500}), 0.001);
		assertEquals(90, robot.bearingToTarget(new double[] {600, 300}), 0.001);
		assertEquals(-90, robot.bearingToTarget(new double[] {200, 300}), 0.001);
	}

	@Test
	void detectWallBotTellsARobotAtAWallFromOneInTheOpen() {
		Colossus2 robot = robot(600, 300, 90);
		// heading east from (600, 300), bearing 0 at distance 180 puts the scanned robot at (780,
		// 300), 20 from the right wall.
		assertTrue(robot.detectWallBot(scan("sample.Walls", 0, 180)));
		assertFalse(robot.detectWallBot(scan("sample.Tracker", 90, 250)));
	}
}
