package com.lanmevan.sojourn;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Beacon;

/** 
* Handles the management of local BeaconVisit objects 
* 
*/
public class MCSBeaconVisit {

	/** Local datastore BeaconVisit objects */
	public List<ParseObject> visits = new ArrayList<ParseObject>();
	
	/** Basic constructor to find & retain current pinned BeaconVisit items */
	public MCSBeaconVisit () {

		// Reloads open visits: locally stored BeaconVisit objects with an enter time and no exit
		// time.
		ParseQuery<ParseObject> beaconVisitQuery = new ParseQuery<ParseObject>("BeaconVisit");
	    beaconVisitQuery.fromLocalDatastore();
	    beaconVisitQuery.whereExists("enter");
	    beaconVisitQuery.whereDoesNotExist("exit");
		
	    try {
	    	
	    	visits = beaconVisitQuery.find();
	    	// On a query error visits stays empty.
	    	if (visits != null) {
	    		MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(MCSBeaconVisit Constructor) Found visit objects: " + visits.size());	
	    	}
	    	
	    } catch (ParseException e) {
            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(MCSBeaconVisit Constructor) Error: " + e.getMessage());
        } 
		
	}
	
	// Estimote debug
	public void determineBeaconState (List<Beacon> beacons) {
	     	
		// Logs the elapsed time in milliseconds. For example, 2,500,000 ns logs as 2.5ms.
		long startTime = System.nanoTime();
		
		determineBeaconStateFromMemory(beacons);
		
		long endTime = System.nanoTime();
		double difference = (double)(endTime - startTime)/(double)1000000;
		MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "determineBeaconState executionTime = " + difference + "ms");
		
	}
	
	/**
	 * Rebuilds visits from the open visits still in range plus any newly entered ones. Visits that
	 * are no longer seen get an exit time, are saved and are then unpinned.
	 */
	private void determineBeaconStateFromMemory (List<Beacon> beacons) {
		// Get our current venue beacons (from memory)
		List<ParseObject> venueBeacons = MCSService.sharedInstance().tileHandler.getBeacons();

        // Initialise our beacon visits list
        List<ParseObject> beaconVisits = new ArrayList<ParseObject>();

        // Compare our given list of beacons to our current beacon visits
        for (final ParseObject v : visits) {

            // Assume the beacon has gone out of range
            boolean hasExited = true;

            // beaconId holds the beacon ParseObject. Its major and minor must be numeric strings,
            // or parseInt throws.
            ParseObject b = v.getParseObject("beaconId");

            // Did we see the beacon that this item references
            for (Beacon seenBeacon : beacons) {

                // Find the estimote-beacon data
                String estimoteUuid = b.get(MCSConstants.UUID).toString();
                int major = Integer.parseInt(b.get(MCSConstants.MAJOR).toString());
                int minor = Integer.parseInt(b.get(MCSConstants.MINOR).toString());

                // We don't want to exit this beacon
                if (seenBeacon.getId1().toString().equals(estimoteUuid) && seenBeacon.getId2().toInt() == major && seenBeacon.getId3().toInt() == minor) {

                    hasExited = false;
                    beaconVisits.add(v);
                }
            }

            if (hasExited) {

                // Exit the beacon
                v.put("exit", new Date());

                MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(determineBeaconStateFromMemory) Exited beacon: " + b.get(MCSConstants.UUID).toString());

                // Unpin once the save has completed
                v.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // The save error is ignored, so the visit is unpinned whether or not the
                        // save succeeded.
                        try {

                            v.unpin("BeaconVisit");

                            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(determineBeaconStateFromMemory) Exit beacon unpinned");

                        } catch (ParseException p) {
                            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(determineBeaconStateFromMemory) Exit beacon error : " + p.toString());
                        }

                    }
                });

            }

        }

        // Add any new venue beacons.
        for (Beacon seenBeacon : beacons) {

            for (ParseObject b : venueBeacons) {

                // Find the estimote-beacon data
                String uuid1 = b.get(MCSConstants.UUID).toString();
                int major1 = Integer.parseInt(b.get(MCSConstants.MAJOR).toString());
                int minor1 = Integer.parseInt(b.get(MCSConstants.MINOR).toString());
                String uuid2 = seenBeacon.getId1().toString();
                int major2 = seenBeacon.getId2().toInt();
                int minor2 = seenBeacon.getId3().toInt();

                if (uuid1.equals(uuid2) && major1 == major2 && minor1 == minor2) {

                    // Looks in the previous visits list so that a beacon with an open visit is not
                    // entered a second time.
                    ParseObject visit = findBeaconFromVisit(b, visits);

                    // Enter the beacon (only if it doesn't already exist)
                    if (visit == null) {

                        try {

                            visit = new ParseObject("BeaconVisit");

                            // Links the visit to this device's installation.
                            visit.put("installationId", ParseInstallation.getCurrentInstallation());

                            visit.put("beaconId", b);
                            visit.put("enter", new Date());

                            // Pinned under the same "BeaconVisit" label that the exit path later
                            // unpins.
                            visit.pin("BeaconVisit");

                            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(determineBeaconStateFromMemory) Entered beacon: " + uuid1);

                            beaconVisits.add(visit);

                        } catch (ParseException e) {
                            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(determineBeaconStateFromMemory) Entered Error: " + e.getMessage());
                        }
                    }

                }

            }
        }

        // Replaces the list. Exited visits leave memory now, and leave the datastore once their
        // save callback runs.
        visits = beaconVisits;

	}
	
	/**
	 * Matches on objectId, so both beacon objects must have been saved and have an id.
	 */
	private ParseObject findBeaconFromVisit (ParseObject beacon, List<ParseObject> visits) {
		for (ParseObject v : visits) {
			if (beacon.getObjectId().equals(v.getParseObject("beaconId").getObjectId())) {
				return v;
			}
		}
		return null;
	}	
	
	/** Flush the local datastore BeaconVisit items with an enter & exit time. */
	public void flushBeaconVisits () {
		// Selects finished visits, those with both an enter and an exit time, then saves and
		// unpins them.
		ParseQuery<ParseObject> beaconVisitQuery = new ParseQuery<ParseObject>("BeaconVisit");
	    beaconVisitQuery.fromLocalDatastore();
	    beaconVisitQuery.whereExists("enter");
	    beaconVisitQuery.whereExists("exit");
	    beaconVisitQuery.findInBackground(new FindCallback<ParseObject>() {
		  public void done(final List<ParseObject> itemList, ParseException e) {
		    if (e == null) {
				ParseObject.saveAllInBackground(itemList, new SaveCallback() {
					public void done(ParseException e) {
						// Unpins only after a successful save; on an error the items stay for the
						// next flush.
						if (e != null) return;
						ParseObject.unpinAllInBackground(itemList, new DeleteCallback() {
							public void done(ParseException e) {
								MCSLog.sharedInstance().log(MCSConstants.LOG_ID, String.format("(flushBeaconVisits) Flushed %d visits", itemList.size()));
							}
						});	
					}
				});
		    } else {
		    	MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(flushBeaconVisits) Error: " + e.getMessage());
		    }
		  }
		}); 		
	    
	}
	
	/** Force all BeaconVisit entries into an exited state, save them and unpin them from the local datastore */
	public void exitAllBeaconVisits () {
		if (visits != null) {
			MCSLog.sharedInstance().log(MCSConstants.LOG_ID, String.format("(exitBeaconVisits) Exiting All %d beacon visits", visits.size()));
		
			for (final ParseObject o : visits) {
	
				o.put("exit", new Date());
				try {	
					// Pins with the default label before saving. Only the "BeaconVisit" label is
					// unpinned afterwards.
					o.pin();
					o.saveEventually();
					o.unpinInBackground("BeaconVisit");
				} catch (ParseException err) {
		            MCSLog.sharedInstance().log(MCSConstants.LOG_ID, "(exitBeaconVisits) Exit Venue Visit Error: " + err.getMessage());
		        }					
			}
		// Cleared after the loop, so the next determineBeaconState starts with no open visits.
		visits.clear();
		}
	}

}
