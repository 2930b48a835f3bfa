/*
 * Factory whose a() builds a new b0_2 from nine providers on each call. Six providers are resolved
 * immediately through a() or b(), while license, host and clock are wrapped in ia.m_2 via i9_2.c
 * and handed over unresolved. Constructor order differs from the b0_2 argument order, so keep both
 * in step when adding a dependency.
 */
package oblanex;

import oblanex.b0_2;
import oblanex.i1_2;
import oblanex.p0_2;
import oblanex.p2_2;
import oblanex.x0_2;
import oblanex.x1_2;

import v9.i9_2;

public final class PackManagerFactory implements ia.n_2 {
	public final ia.o_2 contextProvider;
	public final ia.o_2 extractorProvider;
	public final ia.o_2 storageProvider;
	public final ia.o_2 progressMapProvider;
	public final ia.o_2 notificationProvider;
	public final ia.o_2 licenseProvider;
	public final ia.o_2 hostProvider;
	public final ia.o_2 clockProvider;
	public final ia.o_2 settingsProvider;
	
	/**
	 * The parameter order is context, extractor, storage, license, progressMap, notification,
	 * host, clock, settings, which is not the field declaration order.
	 */
	public PackManagerFactory(
			p2_2                contextProvider,
			ia.n_2              extractorProvider,
			ia.n_2              storageProvider,
			ia.l_2              licenseProvider,
			ia.n_2              progressMapProvider,
			ia.n_2              notificationProvider,
			ia.n_2              hostProvider,
			ia.n_2              clockProvider,
			ia.n_2              settingsProvider) {
		this.contextProvider = contextProvider;
		this.extractorProvider = extractorProvider;
		this.storageProvider = storageProvider;
		this.licenseProvider = licenseProvider;
		this.progressMapProvider = progressMapProvider;
		this.notificationProvider = notificationProvider;
		this.hostProvider = hostProvider;
		this.clockProvider = clockProvider;
		this.settingsProvider = settingsProvider;
}

	@Override
	public final Object a() {
		// Each cast must match what its provider yields, or a ClassCastException is thrown here;
		// contextProvider is a p2_2 because the constructor only accepts one.
		return new b0_2(
				((p2_2)contextProvider).b(),
				(i1_2)extractorProvider.a(),
				(x0_2)storageProvider.a(),
				new ia.m_2(i9_2.c(licenseProvider)),
				(ProgressMap)progressMapProvider.a(),
				(p0_2)notificationProvider.a(),
				new ia.m_2(i9_2.c(hostProvider)),
				new ia.m_2(i9_2.c(clockProvider)),
				(x1_2)settingsProvider.a());
	}
}
