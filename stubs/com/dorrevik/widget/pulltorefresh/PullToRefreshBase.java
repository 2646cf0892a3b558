/*
 * Stand-in for the renamed pull-to-refresh library's base view (com.dorrevik.widget.pulltorefresh):
 * only its Mode, the edge a list is pulled from, is used here.
 */
package com.dorrevik.widget.pulltorefresh;

public class PullToRefreshBase {

    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }
}
