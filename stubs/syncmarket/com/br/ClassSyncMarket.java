// Stand-in for the SyncMarket plugin (a sales service): only the members this project calls; it syncs nothing.
package syncmarket.com.br;

import syncmarket.com.br.exceptions.SyncMarketException;
import syncmarket.com.br.exceptions.WebServiceException;

// Logs each call; nothing is sent anywhere.
public class ClassSyncMarket {

    public void setCredentials(String token) {
        System.out.println("[SyncMarket stand-in] credentials set; nothing is sent");
    }

    public void SyncMarketBanAdd(String type, String author, String name, String reason, String evidence, String expire)
            throws SyncMarketException, WebServiceException {
        System.out.println("[SyncMarket stand-in] ban of " + name + " not synced: no SyncMarket service here");
    }

    public void SyncMarketBanRemove(String name) throws SyncMarketException, WebServiceException {
        System.out.println("[SyncMarket stand-in] unban of " + name + " not synced: no SyncMarket service here");
    }
}
