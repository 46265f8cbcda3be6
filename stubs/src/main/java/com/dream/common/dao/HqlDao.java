/* 平台替身：代替平台的 HQL 数据访问，交给 Hibernate 在 H2 上执行；每次调用一个会话和事务，保存表单时整个钩子共用一个事务 */
package com.dream.common.dao;

import com.dream.chg.domain.ChgDO;
import com.dream.chg.domain.ChgMilestoneDO;
import com.dream.common.domain.AttachmentDO;
import com.dream.common.domain.OperateRecordDO;
import com.dream.common.domain.SystemOperateRecordDO;
import com.dream.entity.domain.EntityDO;
import com.dream.field.domain.FieldDO;
import com.dream.pjt.domain.MstDO;
import com.dream.pjt.domain.MstNodeDO;
import com.dream.pjt.domain.PjtPhaseDO;
import com.dream.pjt.domain.PlanDO;
import com.dream.pmi.domain.PmiDO;
import com.dream.pmi.domain.PmiMilestoneDO;
import com.dream.pmi.domain.PmiRoleMemberDO;
import com.dream.rew.domain.RewCategoryDO;
import com.dream.rew.domain.RewCheckResultDO;
import com.dream.rew.domain.RewDO;
import com.dream.rew.domain.RewElementDO;
import com.dream.rew.domain.RewElementResultRltDO;
import com.dream.system.domain.PagefieldDO;
import com.dream.system.domain.RoleDO;
import com.dream.system.domain.UserDO;
import com.dream.system.domain.UserRoleDO;
import com.dream.task.domain.TskDO;
import com.dream.tsc.domain.TscStepDO;
import com.dream.workflow.domain.WorkflowDO;
import com.dream.workflow.domain.WorkflowEntityRltDO;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HqlDao {
	/** 平台映射的实体 */
	public static final Class<?>[] ENTITIES = { AttachmentDO.class, OperateRecordDO.class, SystemOperateRecordDO.class,
			FieldDO.class, PagefieldDO.class, RoleDO.class, UserRoleDO.class, UserDO.class, WorkflowDO.class,
			EntityDO.class, WorkflowEntityRltDO.class, ChgDO.class, ChgMilestoneDO.class, PmiDO.class,
			PmiMilestoneDO.class, PmiRoleMemberDO.class, RewDO.class, RewCheckResultDO.class,
			RewElementResultRltDO.class, RewElementDO.class, RewCategoryDO.class, MstDO.class, MstNodeDO.class,
			PjtPhaseDO.class, PlanDO.class, TskDO.class, TscStepDO.class };
	/** 数据库地址：系统属性 dream.db.url，默认内存库 */
	public static final String DB_URL = System.getProperty("dream.db.url", "jdbc:h2:mem:dream;DB_CLOSE_DELAY=-1");
	private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");
	private final SessionFactory sessionFactory;
	/** 保存表单时当前线程的会话 */
	private final ThreadLocal<Session> current = new ThreadLocal<Session>();

	public HqlDao() {
		HIBERNATE_LOG.setLevel(Level.WARNING);
		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.connection.url", DB_URL);
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		for (Class<?> entity : ENTITIES) {
			cfg.addAnnotatedClass(entity);
		}
		sessionFactory = cfg.buildSessionFactory();
	}

	/** 平台保存表单时在一个事务里调用钩子，钩子抛出异常则整体回滚 */
	public void inTransaction(Runnable hook) {
		execute(session -> {
			current.set(session);
			try {
				hook.run();
				return null;
			} finally {
				current.remove();
			}
		});
	}

	private <T> T execute(Function<Session, T> work) {
		Session shared = current.get();
		if (shared != null) {
			T result = work.apply(shared);
			shared.flush();
			return result;
		}
		try (Session session = sessionFactory.openSession()) {
			Transaction tx = session.beginTransaction();
			try {
				T result = work.apply(session);
				tx.commit();
				return result;
			} catch (RuntimeException e) {
				tx.rollback();
				throw e;
			}
		}
	}

	/** 调用方写的是 ? 占位符，Hibernate 5.6 需要 ?1、?2 …… */
	private static Query<?> createQuery(Session session, String hql, Object... params) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (char c : hql.toCharArray()) {
			sb.append(c);
			if (c == '?') {
				sb.append(++index);
			}
		}
		Query<?> query = session.createQuery(sb.toString());
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	public List getAllByHql(String hql, Object... params) {
		return execute(session -> createQuery(session, hql, params).list());
	}

	public Object getObjectByHql(String hql, Object... params) {
		return execute(session -> createQuery(session, hql, params).setMaxResults(1).uniqueResult());
	}

	public Object getLastObjectByHql(String hql, Object... params) {
		List list = getAllByHql(hql, params);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public Object getObject(Class clazz, Serializable id) {
		return execute(session -> session.get(clazz, id));
	}

	public void saveObject(Object object) {
		execute(session -> session.save(object));
	}

	public void saveObjectList(List<?> list) {
		execute(session -> {
			list.forEach(session::save);
			return null;
		});
	}

	public void updateObject(Object object) {
		execute(session -> {
			session.update(object);
			return null;
		});
	}

	public void updateObjectList(List<?> list) {
		execute(session -> {
			list.forEach(session::update);
			return null;
		});
	}

	/** 主键由调用方赋值，新主键插入，已有主键更新 */
	public void saveOrUpdateObject(Object object) {
		execute(session -> session.merge(object));
	}

	public void saveOrUpdateObjectList(List<?> list) {
		execute(session -> {
			list.forEach(session::merge);
			return null;
		});
	}

	public int executeByHql(String hql, Object... params) {
		return execute(session -> createQuery(session, hql, params).executeUpdate());
	}
}
