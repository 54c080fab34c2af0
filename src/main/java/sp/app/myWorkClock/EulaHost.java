/*
 * Declares no members; EulaAcceptListener only tests the activity against it with instanceof.
 */
package sp.app.myWorkClock;

interface EulaHost
{
}
