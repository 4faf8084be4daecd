// Stand-in for OpenTok's Connection: one client's link to a session.
package com.opentok.android;

public class Connection {
}
