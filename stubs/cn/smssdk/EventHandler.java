/* Stand-in for the SMS verification SDK's EventHandler, which no registry serves: told of each request's outcome. */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
