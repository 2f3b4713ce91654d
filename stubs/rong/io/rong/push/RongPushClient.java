/*
 * Stand-in for RongCloud Push's RongPushClient (only its conversation types are used).
 */
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        PRIVATE("private"), GROUP("group");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Lower-case name: "private" or "group". */
        public String getName() {
            return name;
        }
    }
}
