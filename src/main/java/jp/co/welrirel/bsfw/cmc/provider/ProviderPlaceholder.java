package jp.co.welrirel.bsfw.cmc.provider;

/*package*/ class ProviderPlaceholder {

}
