package panda.keyboard.emoji.commercial.earncoin.model;

import java.util.List;

/**
 * The points server's answer to a withdraw screen: ret 1 with the balance and the options.
 */
public class WithDrawModel {

    public int ret;
    public DataModel data;

    public static class DataModel {
        public int coinsBalance;
        public List<ConfigModel> config;

        /**
         * An option: income dollars for payment coins, discount the percent of the full price
         * paid, fee the dollars kept back, and the income in a local currency when known.
         */
        public static class ConfigModel {
            public String income;
            public String localCurrencyCode;
            public double localIncome;
            public int payment;
            public int discount;
            public double fee;
        }
    }
}
