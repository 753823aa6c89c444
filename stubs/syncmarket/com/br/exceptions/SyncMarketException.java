// Stand-in for the SyncMarket plugin (a sales service): only the members this project calls.
package syncmarket.com.br.exceptions;

public class SyncMarketException extends Exception {
}
