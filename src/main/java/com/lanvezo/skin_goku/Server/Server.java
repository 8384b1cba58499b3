/*
 * Holds the address of the JSON config that DetailActivity.getup fetches.
 */
package com.lanvezo.skin_goku.Server;

public class Server {

    public static String Server_Url = "https://skins.example/skin%20goku.json";


}
