/*
 * Runs JpaGenericDao through Hibernate against an in-memory H2 database, with the entity classes
 * supplied by a JpaClassesPostProcessor that scans this package. Each test works inside one
 * transaction, opened in setUp where three notes are saved and rolled back in tearDown, so no test
 * sees another test's rows.
 */
package eu.sydario.commons.core.dao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import eu.sydario.commons.core.util.JpaClassesPostProcessor;
import eu.sydario.commons.exception.EntityNotFoundException;
import eu.sydario.commons.util.SortOrder;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.h2.jdbcx.JdbcDataSource;
import org.hibernate.ejb.HibernatePersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;

public class JpaGenericDaoTest {

	/**
	 * An empty subclass that fixes the generic types to Note and Long.
	 */
	public static class NoteDao extends JpaGenericDao<Note, Long> {
	}

	private LocalContainerEntityManagerFactoryBean factory;

	private EntityManager em;

	private final NoteDao dao = new NoteDao();

	private Note a, b, c;

	@Before
	public void setUp() throws Exception {
		JpaClassesPostProcessor scanner = new JpaClassesPostProcessor();
		scanner.setResourceLoader(new DefaultResourceLoader());
		scanner.setPackages(asList("eu.sydario.commons.core.dao"));
		// Outside a Spring container the lifecycle call is made by hand, before the factory uses
		// the scanner.
		scanner.afterPropertiesSet();

		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open.
		dataSource.setURL("jdbc:h2:mem:dao;MODE=LEGACY;DB_CLOSE_DELAY=-1");
		factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPersistenceProvider(new HibernatePersistence());
		// The factory scans no packages itself, so the entity classes come from the
		// post-processor.
		factory.setPackagesToScan(new String[0]);
		factory.setPersistenceUnitPostProcessors(scanner);
		// create-drop builds the schema when the factory starts and drops it on destroy.
		factory.getJpaPropertyMap().put("hibernate.hbm2ddl.auto", "create-drop");
		factory.afterPropertiesSet();

		em = factory.getObject().createEntityManager();
		dao.setEntityManager(em);
		em.getTransaction().begin();
		// The texts run in a different order from the saves, so sorting by text can be told apart
		// from sorting by id.
		a = dao.save(new Note("b-second"));
		b = dao.save(new Note("a-first"));
		c = dao.save(new Note("c-third"));
	}

	@After
	public void tearDown() {
		em.getTransaction().rollback();
		em.close();
		factory.destroy();
	}

	private static List<String> texts(List<Note> notes) {
		List<String> result = new ArrayList<String>();
		for (Note note : notes) {
			result.add(note.getText());
		}
		return result;
	}

	@Test
	public void savesFindsAndDeletesScannedEntities() {
		// Flushing and clearing makes the finds below load from the database instead of returning
		// the instances saved in setUp.
		em.flush();
		em.clear();
		assertEquals("b-second", dao.findById(a.getId()).getText());
		assertEquals(3, dao.countAll());
		assertEquals(asList("c-third", "b-second"), texts(dao.findByIds(asList(c.getId(), a.getId()))));
		assertEquals(0, dao.findByIds(null).size());

		dao.delete(dao.findById(b.getId()));
		assertEquals(2, dao.countAll());
		assertNull(dao.findByIdNullable(b.getId()));
	}

	@Test
	public void treatsMissingAndTrashedEntities() {
		// Trashed only in memory: findById still returns the same managed instance, while
		// findByIdNullable gives null and findByIdNotTrashed throws with the id, just as for a
		// missing id.
		c.setTrashed(true);
		assertSame(c, dao.findById(c.getId()));
		assertNull(dao.findByIdNullable(c.getId()));
		assertSame(a, dao.findByIdNotTrashed(a.getId()));
		for (Long id : new Long[] { c.getId(), -1L }) {
			try {
				dao.findByIdNotTrashed(id);
				fail("found " + id);
			} catch (EntityNotFoundException expected) {
				assertEquals(id, expected.getEntityId());
			}
		}
		try {
			dao.findById(-1L);
			fail("found a missing id");
		} catch (EntityNotFoundException expected) {
		}
	}

	@Test
	public void pagesAndSortsAndRefusesBadSortColumn() {
		assertEquals(asList("a-first", "b-second", "c-third"), texts(dao.findAll("text", SortOrder.ASC)));
		// Sorted descending, the texts are c, b, a; starting at index 1 with at most 2 results
		// gives b-second and a-first.
		assertEquals(asList("b-second", "a-first"), texts(dao.findAll(1, 2, "text", SortOrder.DESC)));
		assertEquals(3, dao.findAll().size());
		assertEquals(asList(b.getId()), asList(dao.findAll(1, 1).get(0).getId()));
		try {
			// A sort column must be a bare property path, and one that carries a direction is
			// refused.
			dao.findAll("text desc", SortOrder.ASC);
			fail("accepted a sort column that is no property path");
		} catch (IllegalArgumentException expected) {
		}
	}
}
