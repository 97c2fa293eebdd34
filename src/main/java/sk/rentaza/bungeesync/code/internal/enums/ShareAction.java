package sk.rentaza.bungeesync.code.internal.enums;

/**
 * Kind of data exchanged between proxies.
 */
public enum ShareAction {
    TURN_PROXY_ON, // is called to get all bungeeCords

    /**
     * Args are a component flag and the message, as read by readBroadcast.
     */
    BROADCAST,
    SEND_MESSAGE, // send message to player
    SEND_TO_SERVER, // send player to another server
    DISPATCH_COMMAND, // dispatches console command

    UPDATE_PING, // update player ping
    UPDATE_SERVER, // update player server
    UPDATE_PINGS, // update all players pings

    UPDATE_CACHE, // update proxy cache

    ADD_PLAYER, // add new player from another bungeeCord to list

    UPDATE_PLAYERS, // sync all players from bungeeCord

    REMOVE_PLAYER, // remove player from list
}
