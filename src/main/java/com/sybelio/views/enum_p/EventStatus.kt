/*
 * Maps each event status to a display label and a numeric code from 1 to 7.
 */
package com.sybelio.views.enum_p

enum class EventStatus(var statusValue:String, var status:Int) {
     ACCEPT("Accepted",1),
     REJECT("Declined",2),
     PENDING("Pending",3),
     CANCEL("Cancel",4),
     OTHER("Other",5),
     CHECKIN("Checked In",6),
    CHECKOUT("Checked Out",7)

}
