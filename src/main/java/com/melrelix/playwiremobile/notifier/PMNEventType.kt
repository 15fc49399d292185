/*
 * Catalogs notifier events as a tree encoded in integer codes: each child's code is its parent's
 * code with two more digits appended, starting from the roots 10, 20, 30 and 90. Each constant
 * carries a description, which defaults to its name, and a severity, which defaults to
 * Information; individual constants override either one. path() rebuilds the chain from a constant
 * back to its root by repeatedly dropping the last two digits and looking up each shorter code
 * among all constants.
 */
package com.melrelix.playwiremobile.notifier

enum class PMNEventType(val code: Int) {

	SDKInitialization(code = 10),
	ConfigLoading(code = 1010),
	ConfigDataLoading(code = 101010),
	ConfigDataLoadingCache(code = 10101010),
	/**
	 * Ten digits is the deepest level an Int code can hold here: these values sit below
	 * Int.MAX_VALUE (2147483647), and two more digits would not fit.
	 */
	ConfigDataLoadingCacheUse(code = 1010101020) {
		override val description = "Config is using cache"
	},
	ConfigDataLoadingCacheUpdate(code = 1010101030) {
		override val description = "Config Cache updated"
	},
	ConfigDataLoadingHttp(code = 10101020),
	ConfigDataLoadingHttpNoNetwork(code = 1010102010) {
		override val severity = PMNSeverity.Warning
		override val description = "Config failed no network available"
	},
	ConfigDataLoadingHttpBadRequest(code = 1010102020) {
		override val severity = PMNSeverity.Error
		override val description = "Config failed bad request"
	},
	ConfigDataLoadingHttpBadResponse(code = 1010102030) {
		override val severity = PMNSeverity.Error
		override val description = "Config failed bad response"
	},
	ConfigJsonParsing(code = 101020),
	ConfigJsonParsingError(code = 10102010) {
		override val severity = PMNSeverity.Error
	},
	ConfigValidation(code = 101030),
	ConfigValidationError(code = 10103010) {
		override val description = "Config Validation Error"
		override val severity = PMNSeverity.Error
	},
	NetworkInitialization(code = 1020),
	NetworkInitializationAdapterNotFound(code = 102010) {
		override val description = "Network Adapter class could not be instantiated"
		override val severity = PMNSeverity.Error
	},
	//User

	SDKInitializationUser(code = 1090),
	SDKInitializationUserMultiple(code = 109010) {
		override val description = "Attempt to load PlaywireMobileAds multiple times"
		override val severity = PMNSeverity.Warning
	},
	SDKInitializationUserMetadata(code = 109020) {
		override val description = "Initialization Metadata"
	},
	//Ads

	AdLoading(code = 20),
	AdLoadingNetwork(code = 2010),
	AdLoadingNetworkUnavailable(code = 201010) {
		override val description = "No network is available"
	},
	AdLoadingNetworkFill(code = 201020) {
		override val description = "Ad Unit has been filled by network"
	},
	AdLoadingNetworkNoFill(code = 201030) {
		override val description = "Ad Unit failed to be filled by network"
	},
	AdLoadingResult(code = 2020),
	AdLoadingResultNoFill(code = 202010) {
		override val description = "Ad Unit failed being filled by all networks"
		override val severity = PMNSeverity.Warning
	},
	AdLoadingRefresh(code = 2040),
	AdLoadingRefreshAutoCountReached(code = 204010) {
		override val description = "Ad Unit reached its automatic refresh limit"
		override val severity = PMNSeverity.Warning
	},
	AdLoadingRefreshManualCountReached(code = 204020) {
		override val description = "Ad Unit reached its manual refresh limit"
		override val severity = PMNSeverity.Warning
	},
	AdLoadingUser(code = 2090),
	AdLoadingUserMultiple(code = 209010) {
		override val description = "Ad Loader being used more than once"
		override val severity = PMNSeverity.Error
	},
	AdLoadingUserBadUnitName(code = 209020) {
		override val description = "Unit Name Configuration not found"
		override val severity = PMNSeverity.Error
	},
	AdLoadingUserSDKNoInitialized(code = 209030){
		override val description = "Trying to load an ad before SDK is properly initialized"
		override val severity = PMNSeverity.Error
	},
	AdLoadingUserRefreshManualSoon(code = 209040) {
		override val description = "Manual refresh requested before the refresh time passed"
		override val severity = PMNSeverity.Warning
	},

	NetworkLoading(code = 2030),
	MockNetworkLoading(code = 203010),
	VastNetworkLoading(code = 203020),
	VastNetworkLoadingUser(code = 20302010),
	VastNetworkLoadingUserViewController(code = 2030201010) {
		override val severity = PMNSeverity.Error
		override val description = "View Controller is required to load a vast ad"
	},
	VastNetworkLoadingResult(code = 20302020),
	VastNetworkLoadingResultFill(code = 2030202010) {
		override val description = "Vast ad filled"
	},
	VastNetworkLoadingResultNoFill(code = 2030202020) {
		override val description = "Vast ad not filled"
		override val severity = PMNSeverity.Warning
	},


	AdPresentation(code = 30),

	MockAdPresentation(code = 3010),
	VastAdPresentation(code = 3020),
	VastAdPresentationError(code = 302010) {
		override val description = "Error while rendering a vast"
		override val severity = PMNSeverity.Error
	},
	Undefined(code = 90);

	/**
	 * Constants without their own override report their enum name; for example,
	 * ConfigJsonParsingError overrides only severity, so its description is
	 * "ConfigJsonParsingError".
	 */
	open val description = this.name

	/**
	 * Events that don't override this count as informational; the constants that do override it
	 * set Warning or Error.
	 */
	open val severity: PMNSeverity = PMNSeverity.Information;

	// Walks up the hierarchy by stripping two digits from the code at a time
	fun path(): Array<PMNEventType> {
		// Results run from this constant up to its root; for ConfigDataLoadingCacheUse the codes
		// are 1010101020, 10101010, 101010, 1010 and 10.
		val path = ArrayList<PMNEventType>()
		var actualCode: Int = this.code
		while (actualCode > 0) {
			// first throws NoSuchElementException if a shortened code matches no constant, so any
			// new code needs every two-digit prefix of it declared as well; each step scans all
			// constants.
			path.add(PMNEventType.values().first {
				it.code == actualCode
			})
			// Integer division drops the last two digits; a two-digit root code becomes 0, which
			// ends the loop, for example 10 / 100 = 0.
			actualCode /= 100
		}
		return path.toTypedArray()
	}
}
