package apc;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Random;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
    The bot scans its surroundings with its radar and stores all data in the RS array.
	If a robot is scanned again, its entry is overwritten with the new values.
	This allows us to keep a constant lock on/continuously scan a specific target.
 */
public class Colossus2 extends AdvancedRobot {
    
    //================================================================================
    //RADAR PARAMETERS:
    //================================================================================
    
    //The radar can detect many robots in all conditions for all rounds of battles. A large array must be used to store these data
	final double safeDistance = 150;
    final double shootDistLimit = 350;
    static int posIndex = 0;
    static int scanDirection = 1;
    static boolean haveTarget = false;
    static boolean targetingMode = false;
    static int numOthers;
    Random randomGen = new Random();
    
    //1 row per robot
    //   energy, bearing, distance, heading, velocity
    static double[][]           RS = new double[20][5];
    //names of robots in RS
    static String[]         RSnames = new String[20];
    
    //arrays for the wall sensed robots
    static double[][]       RS_F   = new double[20][5];    
    //names of robots in RS_F
    static String[]         RSnames_F = new String[20];
    
    
    //data for the single target that we are locked onto
    static double[]             targetScan = new double[5];
    static String               targetName;

    //vars for recording what data has been detected
    static int RSlength =   0;

    //indices of the RS rows
    final int[] RSindex = new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19};
    
    //================================================================================
    //PAINT PARAMETERS:
    //================================================================================  
    
    //paint var
    static int scannedX;
    static int scannedY;
    static int predictedX_T;
    static int predictedY_T;
    static int headingX;
    static int headingY;
    
    //================================================================================
    //FIRING PARAMETERS:
    //================================================================================    
    
    
    final double meleePower =3;
    static long fireTime = 0;
    int nearestRobot =0;
    static double oldEnemyHeading = 0;

    //tracking repeated hits from the same robot
    static String lastBulletHitRobotName = null;
    static int numberOfHits = 0;
    //================================================================================
    //MAIN METHODS:
    //================================================================================
    
    //GETTING USEFUL DATA
    public double distanceToTarget(double[] Tpos)
    {
        double[] pos = new double[2];
        pos[0] = this.getX();
        pos[1] = this.getY();
        double distance =  Math.sqrt(Math.pow(Tpos[0] - pos[0],2) + Math.pow(Tpos[1] - pos[1],2));
        return distance;
    }
    public double bearingToTarget(double[] Tpos)
    {
		double[] pos = new double[2];
		pos[0] = this.getX();
		pos[1] = this.getY();		
        double headingToTarget = Math.atan2((Tpos[1]-pos[1]),(Tpos[0]-pos[0]));
        // Converts the atan2 angle, counterclockwise from east, into a Robocode heading, clockwise
        // from north: heading = 90 - mathDegrees. A target due east gives atan2 = 0, so the
        // heading is 90.
        headingToTarget =  headingToTarget/(2*Math.PI) * 360;
        headingToTarget = -1*(headingToTarget - 90);
        double bearing = Utils.normalRelativeAngleDegrees(headingToTarget - getHeading());
        return bearing;
    }
    public double[] locationOfTarget(double x, double y, 
    						  	     double bearing, double distance)
    {    	
    	double[] newpos = new double[2];
    	double bearingRad = bearing * Math.PI/180;
    	// Heading 0 points north, so sin gives the x offset and cos the y offset.
    	newpos[0] = x + distance*Math.sin(bearingRad);
    	newpos[1] = y + distance*Math.cos(bearingRad);   	
    	return newpos;
    }
    public int nearestRobot()
    {
    	// Defaults to row 1, the first row onScannedRobot fills. Rows with distance 0 are empty
    	// and skipped, so with no data the result is 1.
    	int bestSoFar = 1;
    	double nearestDist = 9999.9;
        for ( int robot : RSindex ) 
        {
        	if(RS[robot][2] < nearestDist && RS[robot][2] > 0)
        	{
        		bestSoFar = robot;
        		nearestDist = RS[robot][2];
        	}
        } 
    	return bestSoFar;
    }
    
    //CORE FUNCTIONS
    @Override
    public void run()
    {    
		//colour the body
		//colour the gun
		//colour the radar
		setColors(Color.black, Color.black,Color.black);
        // Lets the gun aim independently of body turns.
        setAdjustGunForRobotTurn(true);
        // The radar turns together with the gun.
        setAdjustRadarForGunTurn(false);
        while(true)
        {
        	//===================CHOOSING A TARGET===================
        	if(!targetingMode)
        	{
        		//scan for targets
        		turnRadarRight(360);
        		//choose new target
        		nearestRobot = nearestRobot();
        		targetingMode = true;
        		// targetScan becomes the same array as this RS row, not a copy, so later writes
        		// through either name change both.
        		targetScan = RS[nearestRobot];
        		targetName = RSnames[nearestRobot];
        		System.out.println("Target is " + targetName);
        		
        		//print contents of targetScan for debugging
        		for(int i = 0; i<5; i++)
        			System.out.print(targetScan[i] + ", ");
        		
        		//no robot scanned yet
        		if(RSnames[nearestRobot] == null){
        			// No robot has been scanned yet, so targeting stays off and the next loop
        			// sweeps the radar again.
        			targetingMode = false;
        		}
        		
        		double absoluteBearingDeg = Utils.normalRelativeAngleDegrees(
						 					(getHeading() + targetScan[1]));
        		System.out.print("\nAbsolute bearing is " + absoluteBearingDeg + "\n");
        		
    			// An endless radar turn keeps sweeping; onScannedRobot replaces it with a turn
    			// onto the target once locked.
    			setTurnRadarRight(scanDirection*Double.POSITIVE_INFINITY);
        	} 
        	else //if have subject
        	{
    			System.out.println("Target is " + RSnames[nearestRobot]);
        		//turn towards subject
    			setTurnRight(targetScan[1]);
    			
    			//===================TARGETING!===================
    			//variables used for targeting
    			double angle;
    			double bulletPower;
    			double bulletVelocity;
    			double timeToReachTarget;
    			double distanceTravelled_T;
    			double headingOfTarget;
    			//calculate angle to target in radians
    			//getHeading gives angle to 'bot in degrees. Convert to heading rather than bearing. 
    			//add target's bearing to get heading of target in degrees. convert to radians.
    			angle = Math.toRadians(Utils.normalRelativeAngleDegrees(
    					getHeading() + targetScan[1]));
    			//bullet power decreases linearly with distance
    			bulletPower = -0.0116*targetScan[2] + 4.74;
    			//calculate bullet's velocity in px/turn
    			bulletVelocity = (20-3*bulletPower);
    			// Bullet speed in Robocode is 20-3*power; at power 3 that is 11 px per tick.
    			timeToReachTarget = targetScan[2]/bulletVelocity;
    			// calculate distance travelled during that period of time
    			distanceTravelled_T = timeToReachTarget*targetScan[4];
    			//scannedX/Y are location of target according to scan data
    			scannedX = (int)(getX() + Math.sin(angle)*targetScan[2]);
    			scannedY = (int)(getY() + Math.cos(angle)*targetScan[2]);
    			//heading of target in radians
    			headingOfTarget = Math.toRadians(targetScan[3]);
    			//calculate the predicted x,y position of target            
    			//calculate: scannedpos + distTravelled*sin/cos(headingOfTarget)
    			predictedX_T = (int)(scannedX + (Math.sin(headingOfTarget))*distanceTravelled_T);
    			predictedY_T = (int)(scannedY + (Math.cos(headingOfTarget))*distanceTravelled_T);
    			
    			//heading of my bot in radians
    			double myHeading = Math.toRadians((this.getHeading())%360);
    			headingX = (int)(getX() + Math.sin(myHeading)*targetScan[2]);
    			headingY = (int)(getY() + Math.cos(myHeading)*targetScan[2]);
    			    			
    			//calculate the bearing to the predicted target position in degrees
    			double[] PredT_pos = new double[2];
    			PredT_pos[0] = predictedX_T;
    			PredT_pos[1] = predictedY_T;
				double bearingToPredTarget = bearingToTarget(PredT_pos);
				setTurnRight(bearingToPredTarget);	
				
				
				//===================MOVING!===================
		        //keep at the safe distance from the target
    			if(targetScan[2] > safeDistance)
    			{
    				setAhead(20); 
    			}
    			else if(targetScan[2] < safeDistance)
    			{
    				setBack(40); // have back bigger step size
    			}
    			setTurnRadarRight(360);
        	}
		    // scan raises onScannedRobot for robots in the radar arc; execute then performs all
		    // queued set* actions for this tick.
		    scan();      
		    execute();
        }
    }
    
	//================================================================================
    //EVENT HANDLERS:
    //================================================================================
    public void onRobotDeath ( RobotDeathEvent e)
    {
    	// Any death clears the whole table and drops the target. The next loop then rescans and
    	// picks the nearest survivor, with new rows starting again at row 1.
    	for ( int i = 0; i < 20 ; i++) 
    	{
    		RSnames[i] = null;
    		for( int j = 0; j < 5; j++)
    			RS[i][j] = 0.0;
        } 
    	RSlength =   0;
    	targetingMode = false;
    }    
	public void onScannedRobot( ScannedRobotEvent e) 
	{	
		//check if bot in list, if so then replace in rather than add new entry
		String name = e.getName();
		int nameLocation = 0;
		boolean nameFound = false;
		// The loop does not break, so the last matching row wins. Names are written only once
		// each, so at most one row matches.
		for(int i = 0; i < 20; i++)
		{
			if(name.equals(RSnames[i])) 
			{
				nameFound = true;
				nameLocation = i;
			}
		}
		//if bot present overwrite data,
		if(nameFound)
		{
			RS[nameLocation][0] = e.getEnergy();
			RS[nameLocation][1] = e.getBearing();
			RS[nameLocation][2] = e.getDistance();
			RS[nameLocation][3] = e.getHeading();
			RS[nameLocation][4] = e.getVelocity();
			RSnames[nameLocation] = e.getName();
		} else if(RSlength < 19) { //if bot not in list and a row is free, add as new entry
			RSlength++;
			RS[RSlength][0] = e.getEnergy();
			RS[RSlength][1] = e.getBearing();
			RS[RSlength][2] = e.getDistance();
			RS[RSlength][3] = e.getHeading();
			RS[RSlength][4] = e.getVelocity();
			RSnames[RSlength] = e.getName();
			
		}

		//===================UPDATE LOCK ON TARGET===================
		//If locked on to specific target, update the scan data as well
		if(targetingMode && e.getName().equals(this.targetName)) 
		{
			targetScan[0] = e.getEnergy();
			targetScan[1] = e.getBearing();
			targetScan[2] = e.getDistance();
			targetScan[3] = e.getHeading();
			targetScan[4] = e.getVelocity();

	        // Bullet power falls linearly from meleePower at safeDistance to 0.1 at
	        // shootDistLimit. The slope is (0.1-3)/(350-150) = -0.0145 and the intercept is
	        // 3+0.0145*150 = 5.175. At 250 px that gives 1.55; below 150 px it rises above 3.
	        double BPslope = (0.1 - meleePower)/(shootDistLimit - safeDistance);
	        double BPintercept = meleePower - BPslope*safeDistance;
			double bulletPower = (BPslope*targetScan[2]+ BPintercept);
	        double myX = getX();
	        double myY = getY();
	        double absoluteBearing = getHeadingRadians() + e.getBearingRadians();
	        double enemyX = getX() + e.getDistance() * Math.sin(absoluteBearing);
	        double enemyY = getY() + e.getDistance() * Math.cos(absoluteBearing);
	        double enemyHeading = e.getHeadingRadians();
	        // The heading change since the previous scan is applied as a constant turn per tick in
	        // the loop below. oldEnemyHeading is static, so it carries over between targets and
	        // rounds.
	        double enemyHeadingChange = enemyHeading - oldEnemyHeading;
	        double enemyVelocity = e.getVelocity();
	        oldEnemyHeading = enemyHeading;        
	        
	        double deltaTime = 0;
	        double battleFieldHeight = getBattleFieldHeight();
	        double battleFieldWidth = getBattleFieldWidth();
	        double predictedX = enemyX, predictedY = enemyY;
	        // Steps the target forward one tick at a time until a bullet fired now would have
	        // covered the distance to the predicted point. The bullet covers
	        // deltaTime*(20-3*bulletPower) pixels. At power 3 it moves 11 px per tick, so a target
	        // 220 px away stops the loop near tick 20.
	        while((++deltaTime) * (20.0 - 3.0 * bulletPower) <
	                Point2D.Double.distance(myX, myY, predictedX, predictedY))
	        {
	            predictedX += Math.sin(enemyHeading) * enemyVelocity;
	            predictedY += Math.cos(enemyHeading) * enemyVelocity;
				enemyHeading += enemyHeadingChange;
	            
	            // 18 is half a 36 px robot, so the predicted centre is clamped to where a robot
	            // can stand. Prediction then stops, because the target cannot move past the wall.
	            if(predictedX < 18.0 || predictedY < 18.0
	                    || predictedX > battleFieldWidth - 18.0
	                    || predictedY > battleFieldHeight - 18.0)
	            {
	                predictedX = Math.min(Math.max(18.0, predictedX),
	                        battleFieldWidth - 18.0);
	                predictedY = Math.min(Math.max(18.0, predictedY), 
	                        battleFieldHeight - 18.0);
	                break;
	            }
	        }
	        double theta = Utils.normalAbsoluteAngle(Math.atan2(
	            predictedX - getX(), predictedY - getY()));
	        
	        // Turning the radar by the normalized difference to the target's absolute bearing
	        // keeps it on the target each scan.
	        setTurnRadarRightRadians(Utils.normalRelativeAngle(
	            absoluteBearing - getRadarHeadingRadians()));
	        setTurnGunRightRadians(Utils.normalRelativeAngle(
	            theta - getGunHeadingRadians()));
	        // Beyond shootDistLimit the linear power would drop below 0.1, so no shot is fired.
	        if(targetScan[2]<shootDistLimit) 
	        {	fire(bulletPower); }

			setTurnRight(targetScan[1]);	
			
			
			//===================MOVING!===================
	        //keep at the safe distance from the target
			 if(targetScan[2] > safeDistance)
	        {
	            setAhead(20); 
	        }
	        else if(targetScan[2] < safeDistance)
	        {
	            setBack(40); // have back bigger step size
	        }
	    	scan();
	        return;   
	    }
	}
	public void onHitByBullet(HitByBulletEvent e) 
	{
		//count consecutive hits from the same robot
		if(e.getName().equals(lastBulletHitRobotName))
			numberOfHits++;
		else 
			numberOfHits = 0;
		lastBulletHitRobotName = e.getName();
		
		if(numberOfHits>2) 
		{
			//get new target
			nearestRobot = selectRobotByName(lastBulletHitRobotName);
			//select subject with bearing
			targetScan = RS[nearestRobot];
			targetName = lastBulletHitRobotName;
			//update the scan data by selecting only newly shot at robot
			targetScan[1] = e.getBearing();
			setTurnRight(targetScan[1]);
			setTurnRadarRight(360);
		}
	}
	public void onHitWall(HitWallEvent e) {
		System.out.println("Hit Wall Event");
		double Xpos = getX();
		double Ypos = getY();
		double BattlefieldY = getBattleFieldHeight();
		double BattlefieldX = getBattleFieldWidth();
		double centreY = BattlefieldY/2;
		double centreX = BattlefieldX/2;
		double headingToCentre = Math.atan2((centreY-Ypos),(centreX-Xpos));
		// Same conversion as in bearingToTarget: degrees counterclockwise from east become a
		// heading clockwise from north.
		headingToCentre =  headingToCentre/(2*Math.PI) * 360;
        headingToCentre = -1*(headingToCentre - 90);
		double bearingToCentre = Utils.normalRelativeAngleDegrees(headingToCentre - getHeading());
		setTurnRight(bearingToCentre);
		// ahead blocks until the move ends and also carries out the queued turn toward the centre.
		ahead(120);
	}
	
	public void onHitRobot(HitRobotEvent event) {
	  double bearing = event.getBearing();
	  // A bearing in (-90, 90] means the other robot is in front, so back away; otherwise it is
	  // behind, so move ahead.
	  if(bearing > -90 && bearing <= 90)
	  {
	    setBack(100);
	  }
	  else
	  {
	    setAhead(100);
	  }
		String robotName = event.getName();
		nearestRobot = selectRobotByName(robotName);
		targetScan = RS[nearestRobot];
		targetName = robotName;
		targetScan[1] = event.getBearing();
		setTurnRadarRight(360);
	}
	//================================================================================
    //PAINT:
    //================================================================================   
	public void onPaint(Graphics2D g) 
	{
		//draw a half-transparent red square at the scanned target
		g.setColor(new Color(255, 0, 0, 0x80));
		g.drawLine(scannedX,scannedY, (int)this.getX(), (int)this.getY());
		g.fillRect(scannedX-20, scannedY-20, 40, 40);
		//draw the lines
		g.setColor(Color.GREEN);
		//draw a green line along my heading
		g.drawLine(headingX,headingY, (int)this.getX(), (int)this.getY());
		g.setColor(Color.BLUE);
		//draw a blue line to the predicted target position
		g.drawLine(predictedX_T,predictedY_T, (int)this.getX(), (int)this.getY());		
		//draw a square at the predicted arrival time
		g.fillRect(predictedX_T-5, predictedY_T-5, 10, 10);
	}

	//Extra methods required for the bot
	public int selectRobotByName(String robotName) 
	{
		// 0 is returned when no row has this name.
		int robotIndex = 0;
		for(int i = 0; i < 20; i++)
			if(robotName.equals(RSnames[i]))
				robotIndex = i;
		return robotIndex;
		
	}
	
	public boolean detectWallBot(ScannedRobotEvent e){
		boolean isWallBot = false;
		// location of the scanned robot
		double[] newpos = locationOfTarget(getX(),getY(),getHeading() + e.getBearing(),e.getDistance());
		// 36 px is one robot width, so this flags robots standing next to a wall.
		isWallBot = newpos[0] < 36 || newpos[1] < 36
				|| newpos[0] > getBattleFieldWidth() - 36 || newpos[1] > getBattleFieldHeight() - 36;
		return isWallBot;
	}
}
